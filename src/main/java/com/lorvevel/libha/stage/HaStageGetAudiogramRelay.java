/*
 * Reads the same audiogram NV key from the partner by wrapping the read command in a relay-pass
 * packet. The outer response is matched as race ID 3329 of indication type. handleResp then
 * extracts the inner packet, checks that it is a 2572 response, and passes that inner packet and
 * its ID here. Parsing, status handling and listener notification use the same offsets as the
 * direct audiogram stage.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

/**
 * Relay Get Audiogram
 * <p>
 * This task will get Audiogram through NVKey from Partner.
 */
public class HaStageGetAudiogramRelay extends HaStage {

    /**
     * The Key ID of NV for querying the audiogram.
     */
    private short mNvKeyID = (short) 0xEF60;

    /**
     * Create HaStageGetAudiogramRelay instance.
     *
     * @param haiMgr Instance of the HA Manager for scheduling all stages.
     */
    public HaStageGetAudiogramRelay(LorvevelHaMgr haiMgr) {
        super(haiMgr);
        super.TAG = HaStageGetAudiogramRelay.class.getSimpleName();

        // Define the RACE command
        super.mRaceId = 3329;
        // The outer fields match the relay indication, while mRelayRaceId and mRelayRaceRespType
        // match the wrapped response.
        super.mRaceRespType = RacePacket.TYPE_INDICATION;
        super.mRelayRaceId = 2572;
        super.mRelayRaceRespType = RacePacket.TYPE_RESPONSE;
        // Makes handleResp and isExpectedResp unwrap the relayed packet before matching it.
        super.mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        byte[] dataLen = Converter.shortToBytes((short) 1000);
        byte[] nvKey = Converter.shortToBytes(mNvKeyID);

        byte[] payload = new byte[4];
        payload[0] = nvKey[0];
        payload[1] = nvKey[1];
        payload[2] = dataLen[0];
        payload[3] = dataLen[1];

        RacePacket raceCmd = new RacePacket(RacePacket.TYPE_CMD, mRelayRaceId, payload);
        // The inner command carries ID 2572, and the wrapper is addressed to the stored peer
        // destination, or to a default one when none has been set.
        RacePacket cmd = createWrappedRelayPacket(raceCmd);

        mCmdPacketQueue.offer(cmd);
        mCmdPacketMap.put(TAG, cmd);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] resp, byte status, int type) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(resp));

        RacePacket mGetAudiogramCmdPaccket = mCmdPacketMap.get(TAG);

        // raceId is the inner ID that handleResp substituted, hence the comparison with
        // mRelayRaceId.
        if (raceId != mRelayRaceId || resp.length < 11) {
            super.mIsRespSuccess = false;
            super.mStatusCode = (byte) 0xFF;
            mGetAudiogramCmdPaccket.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        byte nvkeyByte1 = resp[8];
        byte nvkeyByte0 = resp[7];
        short returnNvkeyId = Converter.bytesToShort(nvkeyByte1, nvkeyByte0);

        if (mNvKeyID != returnNvkeyId) {
            gLogger.d(TAG, "NV Id does not match." +
                    " queryNvId=" + mNvKeyID + " returnNvId=" + returnNvkeyId);

            super.mIsRespSuccess = false;
            super.mStatusCode = (byte) 0xFF;
            mGetAudiogramCmdPaccket.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        mGetAudiogramCmdPaccket.setPacketStatusEnum(PacketStatusEnum.Success);

        super.mIsRespSuccess = true;
        super.mStatusCode = 0;

        byte getLengthByte1 = resp[10];
        byte getLengthByte0 = resp[9];
        int getLength = Converter.bytesToU16(getLengthByte1, getLengthByte0);

        // For example, a 15-byte response leaves room for 4 data bytes, so lengths 1 to 4 are
        // copied and any other length puts the packet back to NotSend.
        if (getLength == 0 || getLength > resp.length - 11) {
            super.mIsRespSuccess = false;
            super.mStatusCode = (byte) 0xFF;
            mGetAudiogramCmdPaccket.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        byte[] audiogramArray = new byte[getLength];

        System.arraycopy(resp, 11, audiogramArray, 0, getLength);

        // mIsRelay is true in this stage, so the partner ID is reported together with byte 6 of
        // the inner packet.
        super.gLorvevelHaListenerMgr.notifyHaAudiogram((mIsRelay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(), resp[6], audiogramArray);
    }
}
