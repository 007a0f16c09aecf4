/*
 * Reads the audiogram NV key from the directly connected device and passes the returned bytes to
 * the HA listener. genRacePackets queues one command and stores it in the map under TAG.
 * HaStage.handleResp calls parsePayloadAndCheckCompeted for a 2572 response and then uses the
 * status code set here to decide whether the task counts as complete. A rejected response leaves
 * the packet NotSend, so isRetryUpToLimit can queue it again.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

/**
 * Get the Audiogram through NVKey from the local(Agent) or the peer(Partner).
 */
public class HaStageGetAudiogram extends HaStage {

    /**
     * NVKey should be queried from local or peer side.
     */
    private short mNvKeyID = (short) 0xEF60;

    /**
     * Create HaStageGetAudiogram instance.
     *
     * @param haiMgr Instance of the HA Manager for scheduling all stages.
     */
    public HaStageGetAudiogram(LorvevelHaMgr haiMgr) {
        super(haiMgr);
        super.TAG = HaStageGetAudiogram.class.getSimpleName();
        super.mRaceId = 2572;
        super.mRaceRespType = RacePacket.TYPE_RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] dataLen = Converter.shortToBytes((short) 1000);
        byte[] nvKey = Converter.shortToBytes(mNvKeyID);

        // The payload is the two key bytes followed by 1000 as the requested data length, the same
        // layout genReadNvKeyPacket builds.
        byte[] payload = new byte[4];
        payload[0] = nvKey[0];
        payload[1] = nvKey[1];
        payload[2] = dataLen[0];
        payload[3] = dataLen[1];

        RacePacket cmd = new RacePacket(RacePacket.TYPE_CMD, mRaceId, payload);

        mCmdPacketQueue.offer(cmd);
        // Keying the entry by TAG lets the parser find this packet again, and a repeat call during
        // retry replaces the entry instead of adding a second one.
        mCmdPacketMap.put(TAG, cmd);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] resp, byte status, int type) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(resp));

        RacePacket mGetAudiogramCmdPaccket = mCmdPacketMap.get(TAG);

        // Bytes 7 to 10 hold the key and the length, so a response shorter than 11 bytes is
        // rejected before those bytes are read.
        if (raceId != mRaceId || resp.length < 11) {
            super.mIsRespSuccess = false;
            super.mStatusCode = (byte) 0xFF;
            mGetAudiogramCmdPaccket.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        byte nvkeyIndex0 = resp[8];
        byte nvkeyIndex1 = resp[7];
        short returnNvkeyId = Converter.bytesToShort(nvkeyIndex0, nvkeyIndex1); // little endian

        if (mNvKeyID != returnNvkeyId) {
            gLogger.d(TAG, "NV Id does not match." +
                    " queryNvId=" + mNvKeyID + " returnNvId=" + returnNvkeyId);

            super.mIsRespSuccess = false;
            super.mStatusCode = (byte) 0xFF;
            mGetAudiogramCmdPaccket.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        // The packet is marked Success here, then set back to NotSend if the length check below
        // fails.
        mGetAudiogramCmdPaccket.setPacketStatusEnum(PacketStatusEnum.Success);

        super.mIsRespSuccess = true;
        super.mStatusCode = 0;

        byte index0 = resp[10];
        byte index1 = resp[9];
        int getLength = Converter.bytesToU16(index0, index1); // little endian

        // For example, a 20-byte response leaves 9 data bytes after offset 11, so a length of 9
        // passes while 10 or 0 is rejected.
        if (getLength == 0 || getLength > resp.length - 11) {
            super.mIsRespSuccess = false;
            super.mStatusCode = (byte) 0xFF;
            mGetAudiogramCmdPaccket.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        byte[] audiogramArray = new byte[getLength];
        System.arraycopy(resp, 11, audiogramArray, 0, getLength);

        super.gLorvevelHaListenerMgr.notifyHaAudiogram(mIsRelay ? AgentPartnerEnum.PARTNER.getId() : AgentPartnerEnum.AGENT.getId(), resp[6], audiogramArray);
    }
}
