/*
 * Sends a one-byte preparation command addressed to the agent or client id given to the
 * constructor, and records whether the reply indication accepted it. mRaceId is not set in the
 * constructor. It is copied from the built packet in genRacePackets, so it reflects the command id
 * once packets have been generated. The packet is kept under TAG so the parser can mark it Success
 * on a zero status or NotSend otherwise.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

import java.util.Locale;

// RaceId is 0x1C19
public class FotaStage_00_TwsActiveFotaPreparation extends FotaStage {

    private byte mAgentOrClient = AgentPartnerEnum.AGENT.getId();

    public FotaStage_00_TwsActiveFotaPreparation(LorvevelRaceOtaMgr otaMgr, byte agentOrClient) {
        super(otaMgr);

        TAG = "00_TwsActiveFotaPreparation";

        mAgentOrClient = agentOrClient;
        mRaceRespType = RacePacket.TYPE_INDICATION;

        mFotaStageIndex = FotaStageEnum.TwsActiveFotaPreparation;
    }

    @Override
    public final void genRacePackets() {
        byte params[] = {
                mAgentOrClient,
        };

        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, 0x1C19, params);
        // Reading the id back from the packet keeps mRaceId equal to the id actually sent.
        mRaceId = packet.getRaceId();

        mCmdPacketQueue.offer(packet);

        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte statusCode, int racePacketLength) {
        gLogger.d(TAG, "resp status: " + statusCode);

        RacePacket respRacePacket = mCmdPacketMap.get(TAG);

        if(statusCode == 0) {
            respRacePacket.setPacketStatusEnum(PacketStatusEnum.Success);
            // On success, payload byte 7 is only logged; Locale.US keeps the number formatting
            // independent of the device locale.
            byte agent_or_client = payload[7];
            gLogger.d(TAG, String.format(Locale.US, "agentOrClient: %d", agent_or_client));
        }
        else {
            respRacePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
