/*
 * Switches a feature on or off with command 0x2C10 carrying a single byte, 1 or 0, and reports the
 * outcome. parsePayloadAndCheckCompeted ignores other ids, then gives the listener either the
 * requested value or -1 and marks the packet Success or NotSend.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

public class MmiStage_IR_SetOnOff extends MmiStage {

    byte mOnOff;

    public MmiStage_IR_SetOnOff(LorvevelMmiMgr aLorvevelMmiMgr, boolean on) {
        super(aLorvevelMmiMgr);

        TAG = MmiStage_IR_SetOnOff.class.getSimpleName();
        mOnOff = (byte) (on ? 1 : 0);

        mRaceId = 0x2C10;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
        mFlagStopWhenFail = true;
    }

    @Override
    public final void genRacePackets() {
        byte[] params = new byte[]{mOnOff};
        RacePacket racePkt = new RacePacket(RacePacket.TYPE_CMD, mRaceId, params);
        mCmdPacketQueue.offer(racePkt);
        mCmdPacketMap.put(TAG, racePkt);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int aRaceId, byte[] aPayload, byte aStatusCode, int aRaceType) {
        gLogger.d(TAG, "MmiStage_IR_SetOnOff resp packet: " + Converter.byte2HexStr(aPayload));

        // Responses with other ids return without notifying the listener.
        if (aRaceId != mRaceId) return;

        RacePacket racePkt = mCmdPacketMap.get(TAG);
        if (aStatusCode == 0) {
            // On success the listener gets the value that was sent, not one read from the payload.
            gLorvevelMmiListenerMgr.notifyIrOnOff(mOnOff);
            racePkt.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            // -1 signals failure to the listener and cannot be confused with the 0 or 1 that are
            // sent.
            gLorvevelMmiListenerMgr.notifyIrOnOff((byte) -1);
            racePkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
