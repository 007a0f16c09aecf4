/*
 * Reads a backup PEQ subset from the device and stores it in gMgrPeqData. genCmd requests 1000
 * bytes at a fixed 16-bit index. The response handler extracts the length-prefixed data and stores
 * the coefficient target NV key instead when that data is all zero. Only a parse that finishes
 * without an exception sets mIsCompleted and fires OnLoadBackupPeqSubContent.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libpeq.LorvevelPeqMgr;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PeqStageReadBackupSubsetContent extends PeqStage {

    /**
     * Constructor with mgr.
     * @param mgr LorvevelPeqMgr
     */
    public PeqStageReadBackupSubsetContent(LorvevelPeqMgr mgr) {
        super(mgr);
        TAG = "PeqStageReadBackupSubsetContent";
        mRaceId = 2560;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
    }

    @Override
    protected final RacePacket genCmd() {
        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mRaceId);
        // As a short, -4192 has the 16-bit pattern 0xEFA0. Each value is split into two bytes,
        // giving a 4-byte payload of index then length.
        short index = -4192;
        short length = 1000;
        byte[] indexBuf = Converter.shortToBytes(index);
        byte[] lengthBuf = Converter.shortToBytes(length);
        byte[] payload = {indexBuf[0], indexBuf[1], lengthBuf[0], lengthBuf[1]};
        packet.setPayload(payload);
        return packet;
    }

    @Override
    protected final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int chunkType) {
        gLogger.d(TAG, "rx packet: " + Converter.byte2HexStr(payload));

        try {

            // The length comes from payload bytes 6 and 7, with byte 7 passed first, and the data
            // starts at byte 8. A payload shorter than 8 + dataLen throws, and the catch below
            // logs it, leaving the stage incomplete with no listener call.
            int dataLen = Converter.bytesToU16(payload[7], payload[6]);

            byte[] peqData = new byte[dataLen];
            System.arraycopy(payload, 8, peqData, 0, dataLen);

            // A dataLen of 0 also counts as empty, because the loop never runs.
            boolean isEmpty = true;
            for (byte b: peqData) {
                if (b != 0) {
                    isEmpty = false;
                    break;
                }
            }

            if (isEmpty) {
                gLogger.d(TAG,"no default peq subset");

                byte[] PeqPNvkey = new byte[]{};
                byte[] EverestPNvkey = new byte[]{};

                // Both leading arrays are empty, so the stored content equals this NV key's bytes
                // alone.
                byte[] PeqCoefNvkey = gMgrPeqData.getPeqCoefTargetNvKey();

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream( );
                try {
                    outputStream.write( PeqPNvkey );
                    outputStream.write( EverestPNvkey );
                    outputStream.write( PeqCoefNvkey );
                } catch( IOException ex ) {
                    ex.printStackTrace( );
                }
                gMgrPeqData.setBackupPeqSubsetContent(outputStream.toByteArray());
            } else {
                gMgrPeqData.setBackupPeqSubsetContent(peqData);
            }

            mIsCompleted = true;

            gLorvevelPeqListenerMgr.OnLoadBackupPeqSubContent();

        } catch (Exception e) {
            gLogger.e(e);
        }
    }
}
