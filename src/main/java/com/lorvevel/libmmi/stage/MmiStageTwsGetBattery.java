/*
 * Asks for a battery level with a one-byte payload that names the side chosen by the caller, then
 * reads the level from indication replies. A reply can first arrive as a 0x5B status packet. In
 * that case the handler sets is_continue_receiving_next_package to true and waits for a further
 * packet. If no packet is stored under TAG, replies are dropped at once.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;

import java.util.Locale;

public class MmiStageTwsGetBattery extends MmiStage {
    /**
     * Defaults to the AGENT id, and the constructor overwrites it with the caller's value.
     */
    private byte mAgentOrClient = AgentPartnerEnum.AGENT.getId();
    private byte mBatterLevel = 0;

    public MmiStageTwsGetBattery(LorvevelMmiMgr mmiMgr, byte agentOrClient) {
        super(mmiMgr);
        mRaceId = 0xCD6;
        mAgentOrClient = agentOrClient;
        mRaceStatusRespType = 0x5B;
        mRaceRespType = RacePacket.TYPE_INDICATION;
    }

    @Override
    public final void genRacePackets() {
        byte payload[] = { mAgentOrClient };
        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] pPayload, byte statusCode, int raceType) {
        gLogger.d(TAG, "resp status: " + statusCode);
        RacePacket packet = mCmdPacketMap.get(TAG);
        if (packet == null) {
            return;
        }
        if (statusCode != 0) {
            // Status 2 still counts as completed, and listeners get side 0 and level 0. Any other
            // nonzero status marks failure. Both cases stop further receiving.
            if (statusCode == 2) {
                packet.setPacketStatusEnum(PacketStatusEnum.Success);
                mIsRespSuccess = true;
                mStatusCode = 0;
                gLorvevelMmiListenerMgr.notifyBattery((byte) 0, (byte) 0);
            } else {
                mIsRespSuccess = false;
            }
            is_continue_receiving_next_package = false;
            return;
        }
        mIsRespSuccess = true;
        // a 0x5B status response carries no battery data; wait for the next packet
        if (pPayload[1] == 0x5B) {
            is_continue_receiving_next_package = true;
            return;
        }
        // In a data reply, byte 7 is the reported side and byte 8 is the level, so the payload
        // must be at least 9 bytes long.
        byte parter = pPayload[7];
        byte battery = pPayload[8];
        gLogger.d(TAG, String.format(Locale.US, "agentOrClient: %d, batteryStatus: %d", parter, battery));
        gLorvevelMmiListenerMgr.notifyBattery(parter, battery);
    }
}
