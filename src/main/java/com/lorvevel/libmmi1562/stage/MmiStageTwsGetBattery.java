/*
 * Requests the agent's battery level with command 0x0CD6 and passes it to the listener.
 * genRacePackets queues a one-byte zero parameter under TAG "GetBattery".
 * parsePayloadAndCheckCompeted looks that packet up again and, on a zero status, reads the level
 * and notifies the listener with the AGENT id.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;

import java.util.Locale;

public class MmiStageTwsGetBattery extends MmiStage {

    /**
     * Fixed to the AGENT id by the constructor, so the listener knows which side the reported
     * level belongs to.
     */
    protected byte mAgentOrClient ;

    public MmiStageTwsGetBattery(LorvevelMmiMgr aLorvevelMmiMgr)  {
        super(aLorvevelMmiMgr);
        TAG = "GetBattery";

        mRaceId = 0x0CD6;
        mAgentOrClient = AgentPartnerEnum.AGENT.getId() ;
        mRaceRespType = RacePacket.TYPE_INDICATION;
    }

    @Override
    public final void genRacePackets() {

        byte[] params = new byte[]{0};
        RacePacket racePkt = new RacePacket(RacePacket.TYPE_CMD, mRaceId, params);
        mCmdPacketQueue.offer(racePkt);
        mCmdPacketMap.put(TAG, racePkt);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int aRaceId, byte[] aPayload, byte aStatusCode, int aRaceType) {

        gLogger.d(TAG, "resp status: " + aStatusCode);
        RacePacket racePkt = mCmdPacketMap.get(TAG);
        // Without a stored packet, nothing is updated or reported.
        if(racePkt==null)
            return;

        if(aStatusCode !=0){
            racePkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
            // On a nonzero status the payload is not read and the listener is not called.
            return;
        }

        // battery level byte in the response
        int batteryIdx = 8;
        // Needs a payload of at least nine bytes.
        byte batteryStatus = aPayload[batteryIdx];

        gLogger.d(TAG, String.format(Locale.US, "agentOrClient: %d, batteryStatus: %d", mAgentOrClient, batteryStatus));

        mIsRespSuccess = true;
        mStatusCode = 0;

        racePkt.setPacketStatusEnum(PacketStatusEnum.Success);
        // batteryStatus is a signed byte, so raw values 128 to 255 reach the listener as negative
        // numbers.
        gLorvevelMmiListenerMgr.notifyBattery(mAgentOrClient, batteryStatus);
    }
}
