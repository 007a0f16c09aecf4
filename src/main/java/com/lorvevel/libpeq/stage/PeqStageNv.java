package com.lorvevel.libpeq.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libpeq.LorvevelPeqMgr;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;

/**
 * Reads (0x0A00: [key LE][1000 LE], answer [6..7]=len [8..]=data) or writes (0x0A01:
 * [key LE][data], answer [6]=status) one NV key, to the agent or through relay to the partner.
 */
public class PeqStageNv extends PeqStage {
    /** Gets the data read (or null after a write); returns whether the stage succeeded. */
    public interface OnDone {
        boolean onDone(byte[] data);
    }

    private final int mKey;
    private final byte[] mWrite;
    private final OnDone mOnDone;

    public PeqStageNv(LorvevelPeqMgr mgr, String name, int key, byte[] write, boolean relay, OnDone onDone) {
        super(mgr);
        TAG = name;
        mKey = key;
        mWrite = write;
        mOnDone = onDone;
        int id = write == null ? 0x0A00 : 0x0A01;
        if (relay) {
            mIsRelay = true;
            mRaceId = 0x0D01;
            mRaceRespType = RacePacket.TYPE_INDICATION;
            mRelayRaceId = id;
            mRelayRaceRespType = RacePacket.TYPE_RESPONSE;
        } else {
            mRaceId = id;
            mRaceRespType = RacePacket.TYPE_RESPONSE;
        }
    }

    @Override
    protected final RacePacket genCmd() {
        byte[] k = Converter.shortToBytes((short) mKey);
        byte[] payload;
        if (mWrite == null) {
            payload = new byte[]{k[0], k[1], (byte) 0xE8, 0x03};
        } else {
            payload = Arrays.copyOf(k, 2 + mWrite.length);
            System.arraycopy(mWrite, 0, payload, 2, mWrite.length);
        }
        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mWrite == null ? 0x0A00 : 0x0A01, payload);
        return mIsRelay ? createWrappedRelayPacket(packet) : packet;
    }

    @Override
    protected final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int type) {
        if (mWrite != null) {
            mIsCompleted = status == 0 && mOnDone.onDone(null);
            return;
        }
        if (payload.length < 8) {
            mIsCompleted = false;
            return;
        }
        int len = Converter.bytesToU16(payload[7], payload[6]);
        mIsCompleted = mOnDone.onDone(Arrays.copyOfRange(payload, 8, Math.min(payload.length, 8 + len)));
    }
}
