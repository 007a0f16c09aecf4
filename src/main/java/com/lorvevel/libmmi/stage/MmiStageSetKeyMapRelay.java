/*
 * Builds the same key mapping payload as the direct key-map stage but sends it inside a relay
 * wrapper. The inner command uses mRelayRaceId 0xA01, and createWrappedRelayPacket produces the
 * outer packet that is queued and stored under TAG. The reply status is reported to listeners as
 * the PARTNER's result.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi.Utility.KeyActionUtility;
import com.lorvevel.libmmi.model.KeyActionInfo;
import com.lorvevel.libutils.Converter;

public class MmiStageSetKeyMapRelay extends MmiStage {
    protected byte[] mNvkeyValue;

    public MmiStageSetKeyMapRelay(LorvevelMmiMgr lorvevelMmiMgr) {
        super(lorvevelMmiMgr);
        TAG = "MmiStageSetKeyMapRelay";
        // The outer packet is 0xD01 with an indication reply, but the switch in
        // parsePayloadAndCheckCompeted matches the inner id 0xA01 instead.
        mRaceId = 0xD01;
        mRaceRespType = RacePacket.TYPE_INDICATION;
        mRelayRaceId = 0xA01;
        mRelayRaceRespType = RacePacket.TYPE_RESPONSE;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        // mIsRelay is already true from the constructor, so the struct is built for the relay
        // case.
        KeyActionUtility.setParam(mIsRelay, gIsAgentRight);
        byte[] keyStruct = KeyActionUtility.genKeyStruct(KeyActionInfo.getToSetGestureSetting());
        mNvkeyValue = keyStruct;
        byte[] payload = new byte[2 + keyStruct.length];
        // key mapping NV key id, little endian
        payload[0] = (byte) 0xE7;
        payload[1] = (byte) 0xF2;
        // The copy starts at index 2, after the id bytes, and takes the full struct length.
        System.arraycopy(mNvkeyValue, 0, payload, 2, mNvkeyValue.length);

        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD,
                mRelayRaceId, payload);
        packet = createWrappedRelayPacket(packet);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] eventData, byte statusCode, int raceType) {
        gLogger.d(TAG, "MmiStageSetKeyMap " + (mIsRelay?"Relay":"") +" resp packet: " + Converter.byte2HexStr(eventData));
        switch (raceId){
            case 0xA01:{
                RacePacket packet = mCmdPacketMap.get(TAG);
                gLorvevelMmiListenerMgr.notifySetKeyMap(
                    (mIsRelay?AgentPartnerEnum.PARTNER: AgentPartnerEnum.AGENT).getId(), statusCode);
                if(statusCode == 0) {
                    packet.setPacketStatusEnum(PacketStatusEnum.Success);
                    mIsRespSuccess = true;
                    mStatusCode = 0;
                } else {
                    // A nonzero status marks the wrapped packet NotSend and leaves mIsRespSuccess
                    // as it was.
                    packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
                }
                break;
            }
        }
    }
}
