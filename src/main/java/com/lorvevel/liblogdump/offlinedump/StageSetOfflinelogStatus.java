/*
 * Turns offline logging on or off by rewriting an NV key. The packet is the key id followed by the
 * manager's stored system config, with bit 5 of its first byte set or cleared. The response counts
 * as success only if its status is 0 and it echoes the same key id. genRacePackets indexes the
 * first byte of mMgr.getSystemConfig(), so a non-empty config must already be stored, as
 * StageQueryOfflinelogStatus does through setSystemConfig.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;
import com.lorvevel.libutils.Converter;

public class StageSetOfflinelogStatus extends DumpStage {
    String TAG = "StageSetOfflinelogStatus";
    private LorvevelDumpMgr mMgr;
    private byte mOnOff;
    /**
     * The same key id that StageQueryOfflinelogStatus reads.
     */
    protected int mNvKeyID = 0xf007;

    public StageSetOfflinelogStatus(LorvevelDumpMgr mgr, byte onOff) {
        super(mgr);
        mRaceId = 0x0A0D;
        mRaceRespType = RacePacket.TYPE_RESPONSE;  // Dump Command Response Type
        mOnOff = onOff;
        mMgr = mgr;
        mFlagStopWhenFail=true;
    }

    @Override
    public final void genRacePackets() {
        byte[] cmdData = Converter.shortToBytes((short) mNvKeyID);
        byte[] originSystemConfig = mMgr.getSystemConfig();
        // Only the value 1 sets the bit; any other value clears it. With a first byte of 0x05,
        // turning on gives 0x25 and turning off 0x25 gives back 0x05. The bit is changed in the
        // array that getSystemConfig returns, before that array is copied into the packet.
        if (mOnOff == 1) {
            originSystemConfig[0] |= 0x20;
        } else {
            originSystemConfig[0] &= 0xDF;
        }
        // The layout is the key id bytes followed by the config; with a two-byte id and a
        // four-byte config the packet carries six bytes.
        byte[] newContent = new byte[cmdData.length + originSystemConfig.length];
        System.arraycopy(cmdData, 0, newContent, 0, cmdData.length);
        System.arraycopy(originSystemConfig, 0, newContent, cmdData.length, originSystemConfig.length);
        RacePacket cmdPacket = new RacePacket(RacePacket.TYPE_CMD, mRaceId, newContent);
        mCmdPacketQueue.offer(cmdPacket);
        mCmdPacketMap.put(TAG, cmdPacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int id, byte[] respPayload, byte status, int length) {
        gLogger.d(TAG, "StageSetOfflinelogStatus resp status: " + status);
        RacePacket respPacket = mCmdPacketMap.get(TAG);
        if (status == 0) {
            // The echoed id is read from bytes 7 and 8 the same way the query stage reads it, and
            // a mismatch fails the stage with mStatusCode 1.
            int returnId = Converter.bytesToU16(respPayload[8], respPayload[7]);
            if (mNvKeyID != returnId) {
                gLogger.d(TAG, "NV Id does not match. queryNvId=" + mNvKeyID + " returnNvId=" + returnId);
                mIsRespSuccess = false;
                mStatusCode = 1; //fail
                respPacket.setPacketStatusEnum(PacketStatusEnum.Error);
                gLorvevelDumpListenerMgr.notifyRespError(TAG, "NV Id does not match. queryNvId=" + mNvKeyID + " returnNvId=" + returnId);
                return;
            }
            respPacket.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            gLorvevelDumpListenerMgr.notifyRespError(TAG, "status error: " + status);
            respPacket.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }
}
