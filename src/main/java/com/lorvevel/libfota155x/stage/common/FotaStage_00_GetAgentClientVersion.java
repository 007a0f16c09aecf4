/*
 * Asks one side, chosen by the id given to the constructor, for its firmware version and stores
 * the answer in the OTA manager. The stage sets mIsRelay false and expects the reply as an
 * indication. The parser first marks the stored packet. On success it reads an id and a
 * length-prefixed version starting at offset 7, then passes the bytes to the agent or partner
 * setter according to that id.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

// RaceId is 0x1C07
public class FotaStage_00_GetAgentClientVersion extends FotaStage {

    /**
     * Starts as the agent id but is always overwritten by the constructor argument.
     */
    private byte mAgentClientEnum = AgentPartnerEnum.AGENT.getId();

    public FotaStage_00_GetAgentClientVersion(LorvevelRaceOtaMgr otaMgr, byte agentClientId) {
        super(otaMgr);
        TAG = "00_GetAgentClientVersion";

        mIsRelay = false;
        mRaceId = 0x1C07;

        mAgentClientEnum = agentClientId;

        mRaceRespType = RacePacket.TYPE_INDICATION;
        mFotaStageIndex = FotaStageEnum.GetAgentClientVersion;
    }

    @Override
    public final void genRacePackets() {
        byte params[] = {
            mAgentClientEnum    //agent or partner id
        };

        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mRaceId, params);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte statusCode, int racePacketLength) {

        gLogger.d(TAG, "resp status: " + statusCode);

        RacePacket respRacePacket = mCmdPacketMap.get(TAG);

        if(statusCode == 0) {
            respRacePacket.setPacketStatusEnum(PacketStatusEnum.Success);
        }
        else
        {
            respRacePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        // Reply layout from offset 7: one id byte, one length byte, then that many version bytes.
        // For example, an id, then 3, then three bytes gives a three-byte version array.
        int index = 7;

        byte agent_client_id = payload[index++];
        byte agent_client_fw_version_len = payload[index++];

        // A zero length leaves both stored versions unchanged, even though the packet already
        // counts as Success.
        if(agent_client_fw_version_len == 0)
        {
            return;
        }

        byte[] agent_client_fw_version = new byte[agent_client_fw_version_len];
        System.arraycopy(payload, index, agent_client_fw_version, 0, agent_client_fw_version_len);

        // An id that matches neither agent nor partner means the copied version is not stored
        // anywhere.
        if(agent_client_id == AgentPartnerEnum.AGENT.getId())
        {
            mOtaMgr.setAgentVersion(agent_client_fw_version);
        }
        else if(agent_client_id == AgentPartnerEnum.PARTNER.getId())
        {
            mOtaMgr.setClientVersion(agent_client_fw_version);
        }
    }
}
