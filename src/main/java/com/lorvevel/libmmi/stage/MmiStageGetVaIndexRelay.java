/*
 * Asks, through a relay wrapper, for the value stored under NVKEY_ID and reports it to listeners
 * as one index byte for the PARTNER id. genRacePackets builds a command for mRelayRaceId and wraps
 * it with createWrappedRelayPacket. It then puts the wrapped packet both in mCmdPacketQueue and
 * under TAG in mCmdPacketMap. parsePayloadAndCheckCompeted looks that packet up by TAG to mark it
 * successful, so genRacePackets must run before any reply is handled.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

public class MmiStageGetVaIndexRelay extends MmiStage {

    private final short NVKEY_ID = (short)0xF2EA;

    public MmiStageGetVaIndexRelay(LorvevelMmiMgr mmiMgr) {
        super(mmiMgr);
        // The outer packet travels as 0xD01 with an indication reply, while the command inside the
        // wrapper uses mRelayRaceId 0xA00 with a plain response.
        mRaceId = 0xD01;
        mRaceRespType = RacePacket.TYPE_INDICATION;
        mRelayRaceId = 0xA00;
        mRelayRaceRespType = RacePacket.TYPE_RESPONSE;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        // The payload is four bytes: the two bytes of NVKEY_ID followed by the two bytes of the
        // length value 100, in the byte order Converter.shortToBytes produces.
        byte[] wrappedNvkeyId = Converter.shortToBytes(NVKEY_ID);
        byte[] length = Converter.shortToBytes((short)100);
        byte[] payload = new byte[wrappedNvkeyId.length + length.length];

        payload[0] = wrappedNvkeyId[0];
        payload[1] = wrappedNvkeyId[1];
        payload[2] = length[0];
        payload[3] = length[1];

        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD,
                mRelayRaceId, payload);
        packet = createWrappedRelayPacket(packet);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] eventData, byte statusCode, int raceType) {
        gLogger.d(TAG, "MmiStageGetVaIndex " + (mIsRelay?"Relay":"") +" resp packet: " + Converter.byte2HexStr(eventData));
        switch (raceId){
            case 0xA00:{
                // Bytes 6 and 7 hold the returned length, so a reply shorter than 8 bytes is
                // dropped without marking the packet or setting mIsRespSuccess.
                if (eventData.length < 8) {
                    return;
                }
                short nvkeyLength = Converter.bytesToShort(eventData[7], eventData[6]);
                // A nonzero length is accepted only when the reply is exactly 9 bytes. For
                // example, length 1 with 9 bytes reads eventData[8], while length 0 skips this
                // check and reports 0xFF.
                if(nvkeyLength != 0x0000 && eventData.length != 9) {
                    return;
                }
                gLogger.d(TAG, "MmiStageGetVaIndex " + (mIsRelay?"Relay":"") +" nvkeyLength: " + nvkeyLength);
                if (nvkeyLength == 0x0001) {
                    byte curVAIndex = eventData[8];
                    gLorvevelMmiListenerMgr.notifyGetVaIndex(
                        (mIsRelay?AgentPartnerEnum.PARTNER: AgentPartnerEnum.AGENT).getId(),
                        true, curVAIndex);
                } else {
                    gLorvevelMmiListenerMgr.notifyGetVaIndex(
                        (mIsRelay?AgentPartnerEnum.PARTNER: AgentPartnerEnum.AGENT).getId(),
                        true, (byte)0xFF);
                }
                // Every accepted reply reaches this line, including the 0xFF case, so an empty
                // value still completes the stage as a success.
                mCmdPacketMap.get(TAG).setPacketStatusEnum(PacketStatusEnum.Success);
                mIsRespSuccess = true;
                mStatusCode = 0;
                break;
            }
        }
    }
}
