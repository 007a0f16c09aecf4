/*
 * Cuts an image into 512-byte write commands, all queued at once and keyed by their offset. Each
 * answer is matched back to its piece by the offset it echoes, and each good answer counts the
 * piece and reports the percent of the image covered so far.
 */
package com.lorvevel.libfota1568.fota.stage;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;

/**
 * Sends the image in pieces: 0x1C11 [recipient][offset int32 LE][length LE16][data], each
 * answered by 0x5D [6]=status [7..10]=offset; progress is reported after each piece.
 */
public class FotaStage_01_WriteData extends FotaStage {
    public static final int RACE_WRITE = 0x1C11;
    static final int CHUNK = 512;

    /** Receives the share of the image acknowledged so far (0..100). */
    public interface OnProgress {
        void onProgress(int percent);
    }

    private final byte mRecipient;
    private final byte[] mImage;
    private final OnProgress mOnProgress;

    public FotaStage_01_WriteData(ILorvevelFotaMgr mgr, byte recipient, byte[] image, OnProgress onProgress) {
        super(mgr);
        TAG = "FotaStage_01_WriteData";
        mRaceId = RACE_WRITE;
        mRaceRespType = RacePacket.TYPE_INDICATION;
        mRecipient = recipient;
        mImage = image;
        mOnProgress = onProgress;
    }

    @Override
    public final void genRacePackets() {
        // A 1300-byte image gives pieces at offsets 0, 512 and 1024, the last of 276 bytes; an
        // empty image gives no packets.
        for (int off = 0; off < mImage.length; off += CHUNK) {
            byte[] data = Arrays.copyOfRange(mImage, off, Math.min(mImage.length, off + CHUNK));
            // Seven header bytes come before the data: recipient (1), offset (4) and length (2).
            byte[] payload = new byte[7 + data.length];
            payload[0] = mRecipient;
            System.arraycopy(Converter.intToByteArray(off), 0, payload, 1, 4);
            System.arraycopy(Converter.shortToBytes((short) data.length), 0, payload, 5, 2);
            System.arraycopy(data, 0, payload, 7, data.length);
            RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, RACE_WRITE, payload);
            mCmdPacketQueue.offer(packet);
            // Keyed by the decimal offset string, which is how an answer finds its packet.
            mCmdPacketMap.put(String.valueOf(off), packet);
        }
    }

    @Override
    public final boolean parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        // A frame too short to hold the echoed offset at [7..10] is not claimed.
        if (payload.length < 11) return false;
        int off = Converter.bytesToInt32(Arrays.copyOfRange(payload, 7, 11));
        RacePacket packet = mCmdPacketMap.get(String.valueOf(off));
        // An offset that was never sent is not claimed.
        if (packet == null) return false;
        if (status != 0) {
            // The failure is claimed but flagged, so handleResp marks the response unsuccessful
            // and later pieces fail too.
            mIsErrorOccurred = true;
            return true;
        }
        packet.setIsRespStatusSuccess();
        mCompletedCmdCount++;
        // Percent uses the end of the piece: with 1300 bytes, offset 0 gives 512 * 100 / 1300 =
        // 39, 512 gives 78, and 1024 gives 118, capped at 100. Only the last piece reaches 100,
        // and Math.max avoids dividing by zero.
        mOnProgress.onProgress(Math.min(100, (off + CHUNK) * 100 / Math.max(1, mImage.length)));
        return true;
    }
}
