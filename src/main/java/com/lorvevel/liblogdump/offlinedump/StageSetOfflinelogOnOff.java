/*
 * Sends a one-byte on/off value to the device with its own command and only records whether the
 * device accepted it. The value is fixed at construction, and the packet is built when
 * genRacePackets runs. The packet is kept in mCmdPacketMap under TAG so the response handler can
 * set Success or Error. No data is read from the response payload.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

public class StageSetOfflinelogOnOff extends DumpStage {
    String TAG = "StageSetOfflinelogOnOff";
    private LorvevelDumpMgr mMgr;
    private byte mOnOff;

    public StageSetOfflinelogOnOff(LorvevelDumpMgr mgr, byte onOff) {
        super(mgr);
        mRaceId = 0x1E15;
        mRaceRespType = RacePacket.TYPE_RESPONSE;  // Dump Command Response Type
        mMgr = mgr;
        mFlagStopWhenFail=true;
        mOnOff = onOff;
    }

    @Override
    public final void genRacePackets() {
        byte[] payload = new byte[1];
        // The byte is sent exactly as the caller passed it, with no check limiting it to 0 or 1.
        payload[0] = mOnOff;
        RacePacket cmdPacket = new RacePacket(RacePacket.TYPE_CMD, mRaceId, payload);
        mCmdPacketQueue.offer(cmdPacket);
        mCmdPacketMap.put(TAG, cmdPacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int id, byte[] respPayload, byte status, int length) {
        gLogger.d(TAG, "StageSetOfflinelogOnOff resp status: " + status);
        RacePacket respPacket = mCmdPacketMap.get(TAG);
        if (status == 0) {
            respPacket.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            gLorvevelDumpListenerMgr.notifyRespError(TAG, "status error: " + status);
            respPacket.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }
}
