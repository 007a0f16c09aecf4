/*
 * Requests the firmware version for the agent or partner chosen by the constructor and forwards
 * the returned version string to the MMI listener. genRacePackets sends a one-byte payload holding
 * that choice and stores the packet in mCmdPacketMap under TAG for the parser. A nonzero status
 * marks the packet NotSend. Otherwise the packet is marked Success before the payload is checked,
 * so a reply too short to hold a version still counts as done, just without a notification.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

public class MmiStageGetFwVersion extends MmiStage{
    private byte mAgentClientEnum = AgentPartnerEnum.AGENT.getId();

    public MmiStageGetFwVersion(LorvevelMmiMgr mgr, byte clientEnum) {
        super(mgr);
        TAG = "00_GetFwVersion";
        this.mRaceId = 7175;
        this.mAgentClientEnum = clientEnum;
        this.mRaceRespType = RacePacket.TYPE_INDICATION;
    }

    @Override
    public final void genRacePackets() {
        // The whole payload is the single client byte given to the constructor.
        byte[] opt = {this.mAgentClientEnum};
        RacePacket racePacket1 = new RacePacket(RacePacket.TYPE_CMD, this.mRaceId, opt);
        this.mCmdPacketQueue.offer(racePacket1);
        mCmdPacketMap.put(TAG, racePacket1);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int RaceId, byte[] payload, byte status, int eventID) {
        gLogger.d(TAG, "resp status: " + status);

        if (status != 0) {
            RacePacket respPacket = mCmdPacketMap.get(TAG);
            respPacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }
        RacePacket respPacket = mCmdPacketMap.get(TAG);
        respPacket.setPacketStatusEnum(PacketStatusEnum.Success);

        if (payload.length < 9) {
            return;
        }

        // payload[7]: agent/partner id, payload[8]: version string length
        byte clientType = payload[7];
        int btDataLength = payload[8] & 0xFF;
        // The length must fit in the bytes from index 9 on: a 14-byte payload allows at most 5, so
        // a length of 0 or 6 yields no notification.
        if (btDataLength == 0 || btDataLength > payload.length - 9) {
            return;
        }

        byte[] btVersionString = new byte[btDataLength];
        System.arraycopy(payload, 9, btVersionString, 0, btDataLength);

        // The version is reported only when the client byte matches the agent or partner ID; any
        // other value is dropped silently.
        if (clientType == AgentPartnerEnum.AGENT.getId()) {
            gLorvevelMmiListenerMgr.notifyFwVersion(AgentPartnerEnum.AGENT, Converter.hexToAsciiString(btVersionString));
        }
        else if (clientType == AgentPartnerEnum.PARTNER.getId()) {
            gLorvevelMmiListenerMgr.notifyFwVersion(AgentPartnerEnum.PARTNER, Converter.hexToAsciiString(btVersionString));
        }
    }
}
