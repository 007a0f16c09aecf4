/*
 * Partner version of the battery query. createWrappedRelayPacket wraps the 0x0CD6 command, with
 * 0x0D01 indication recorded as the outer response and 0x0CD6 indication as the relayed one. The
 * level read from payload byte 8 is reported with the PARTNER id.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;

import java.util.Locale;

public class MmiStageTwsGetBatteryRelay extends MmiStage {

    protected byte mAgentOrClient ;

    public MmiStageTwsGetBatteryRelay(LorvevelMmiMgr aLorvevelMmiMgr)  {
        super(aLorvevelMmiMgr);
        TAG = "GetBatteryRelay";


        // Fixed to PARTNER so the listener can tell this level apart from the agent's.
        mAgentOrClient = AgentPartnerEnum.PARTNER.getId() ;

        mRaceId = 0x0D01;
        mRaceRespType = RacePacket.TYPE_INDICATION;

        mRelayRaceId = 0x0CD6;
        mRelayRaceRespType = RacePacket.TYPE_INDICATION;

        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {

        byte[] params = new byte[]{0};
        // Only the wrapper is queued and stored under TAG, so later status changes apply to it.
        RacePacket racePkt = createWrappedRelayPacket(new RacePacket(RacePacket.TYPE_CMD, mRelayRaceId, params));

        mCmdPacketQueue.offer(racePkt);
        mCmdPacketMap.put(TAG, racePkt);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int aRaceId, byte[] aPayload, byte aStatusCode, int aRaceType) {

        gLogger.d(TAG, "resp status: " + aStatusCode);
        RacePacket racePkt = mCmdPacketMap.get(TAG);
        if(racePkt==null)
            return;

        // A nonzero status marks NotSend and returns before byte 8 is read.
        if(aStatusCode !=0){
            racePkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        // battery level byte in the response
        int batteryIdx = 8;
        // Reads the same offset as the agent stage, so it needs the payload passed in to have that
        // layout and at least nine bytes.
        byte batteryStatus = aPayload[batteryIdx];

        gLogger.d(TAG, String.format(Locale.US, "agentOrClient: %d, batteryStatus: %d", mAgentOrClient, batteryStatus));

        mIsRespSuccess = true;
        mStatusCode = 0;

        racePkt.setPacketStatusEnum(PacketStatusEnum.Success);
        gLorvevelMmiListenerMgr.notifyBattery(mAgentOrClient, batteryStatus);
    }
}
