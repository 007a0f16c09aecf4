/*
 * Sends the peer key mapping struct through the relay wrapper. The inner command is 0xA01, and the
 * packet from createWrappedRelayPacket is the one queued and stored under TAG. The reply handler
 * only sets that packet's status. It neither notifies listeners nor sets mIsRespSuccess or
 * mStatusCode.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi.Utility.KeyActionUtility;
import com.lorvevel.libmmi.model.KeyActionInfo;
import com.lorvevel.libutils.Converter;

public class MmiStageSetPeerKeyMapRelay extends MmiStage {
    protected byte[] mNvkeyValue;

    public MmiStageSetPeerKeyMapRelay(LorvevelMmiMgr lorvevelMmiMgr) {
        super(lorvevelMmiMgr);
        TAG = "MmiStageSetPeerKeyMapRelay";
        // mRaceId is the outer id 0xD01, and the reply handler compares raceId against this value,
        // not against mRelayRaceId.
        mRaceId = 0xD01;
        mRaceRespType = RacePacket.TYPE_INDICATION;
        mRelayRaceId = 0xA01;
        mRelayRaceRespType = RacePacket.TYPE_RESPONSE;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        // Building the struct needs the relay flag, already true here, and gIsAgentRight to be
        // current at this point.
        KeyActionUtility.setParam(mIsRelay, gIsAgentRight);
        byte[] keyStruct = KeyActionUtility.genPeerKeyStruct(KeyActionInfo.getToSetGestureSetting());
        mNvkeyValue = keyStruct;
        byte[] payload = new byte[2 + keyStruct.length];
        // peer key mapping NV key id, little endian
        payload[0] = (byte) 0xEF;
        payload[1] = (byte) 0xF2;
        System.arraycopy(mNvkeyValue, 0, payload, 2, mNvkeyValue.length);

        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD,
                mRelayRaceId, payload);
        packet = createWrappedRelayPacket(packet);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] eventData, byte statusCode, int raceType) {
        gLogger.d(TAG, "MmiStageSetPeerKeyMap " + (mIsRelay?"Relay":"") +" resp packet: " + Converter.byte2HexStr(eventData));
        // Only a raceId of 0xD01 reaches the status update, and anything else returns with no
        // change.
        if(raceId != mRaceId){
            return;
        }
        RacePacket packet = mCmdPacketMap.get(TAG);
        if(statusCode == 0) {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
