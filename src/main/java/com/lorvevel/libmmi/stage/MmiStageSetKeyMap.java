/*
 * Writes the gesture key mapping built from KeyActionInfo.getToSetGestureSetting() to the device
 * in one direct command and reports the reply status to listeners as the AGENT's result.
 * genRacePackets must run before a reply arrives, because parsePayloadAndCheckCompeted reads the
 * packet back from mCmdPacketMap under TAG.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi.Utility.KeyActionUtility;
import com.lorvevel.libmmi.model.KeyActionInfo;
import com.lorvevel.libutils.Converter;

public class MmiStageSetKeyMap extends MmiStage {
    /**
     * Holds the last generated key struct, and each genRacePackets call replaces it.
     */
    protected byte[] mNvkeyValue;

    public MmiStageSetKeyMap(LorvevelMmiMgr lorvevelMmiMgr) {
        super(lorvevelMmiMgr);
        TAG = "MmiStageSetKeyMap";
        mRaceId = 0xA01;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        // This is set before genKeyStruct so that the struct is built for this stage's relay flag
        // and the current gIsAgentRight.
        KeyActionUtility.setParam(mIsRelay, gIsAgentRight);
        byte[] keyStruct = KeyActionUtility.genKeyStruct(KeyActionInfo.getToSetGestureSetting());
        mNvkeyValue = keyStruct;
        // The payload is the two id bytes followed by the whole struct. For example, a 10-byte
        // struct gives a 12-byte payload with the struct starting at index 2.
        byte[] payload = new byte[2 + keyStruct.length];
        // key mapping NV key id, little endian
        payload[0] = (byte) 0xE7;
        payload[1] = (byte) 0xF2;
        System.arraycopy(mNvkeyValue, 0, payload, 2, mNvkeyValue.length);

        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD,
                mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] eventData, byte statusCode, int raceType) {
        gLogger.d(TAG, "MmiStageSetKeyMap " + (mIsRelay?"Relay":"") +" resp packet: " + Converter.byte2HexStr(eventData));
        switch (raceId){
            // Replies with any other raceId fall through the switch and leave the packet,
            // listeners and mIsRespSuccess untouched.
            case 0xA01:{
                RacePacket packet = mCmdPacketMap.get(TAG);
                gLorvevelMmiListenerMgr.notifySetKeyMap(
                    (mIsRelay?AgentPartnerEnum.PARTNER: AgentPartnerEnum.AGENT).getId(), statusCode);
                if(statusCode == 0) {
                    packet.setPacketStatusEnum(PacketStatusEnum.Success);
                    mIsRespSuccess = true;
                    mStatusCode = 0;
                } else {
                    // A nonzero status returns the packet to NotSend without setting
                    // mIsRespSuccess.
                    packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
                }
                break;
            }
        }
    }
}
