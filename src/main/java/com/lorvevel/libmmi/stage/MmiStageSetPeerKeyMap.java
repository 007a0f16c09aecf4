/*
 * Writes the peer key mapping struct in one direct command; KeyActionUtility.genPeerKeyStruct
 * builds it from the pending gesture setting. The packet is queued and stored under TAG for the
 * reply handler. That handler only updates the stored packet's status. It does not notify
 * listeners and does not set mIsRespSuccess or mStatusCode.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi.Utility.KeyActionUtility;
import com.lorvevel.libmmi.model.KeyActionInfo;
import com.lorvevel.libutils.Converter;

public class MmiStageSetPeerKeyMap extends MmiStage {
    protected byte[] mNvkeyValue;

    public MmiStageSetPeerKeyMap(LorvevelMmiMgr lorvevelMmiMgr) {
        super(lorvevelMmiMgr);
        TAG = "MmiStageSetPeerKeyMap";
        mRaceId = 0xA01;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        KeyActionUtility.setParam(mIsRelay, gIsAgentRight);
        // The peer struct is written after its own id bytes 0xEF, 0xF2, so the payload is always
        // two bytes longer than the struct.
        byte[] keyStruct = KeyActionUtility.genPeerKeyStruct(KeyActionInfo.getToSetGestureSetting());
        mNvkeyValue = keyStruct;
        byte[] payload = new byte[2 + keyStruct.length];
        // peer key mapping NV key id, little endian
        payload[0] = (byte) 0xEF;
        payload[1] = (byte) 0xF2;
        System.arraycopy(mNvkeyValue, 0, payload, 2, mNvkeyValue.length);

        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD,
                mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] eventData, byte statusCode, int raceType) {
        gLogger.d(TAG, "MmiStageSetPeerKeyMap " + (mIsRelay?"Relay":"") +" resp packet: " + Converter.byte2HexStr(eventData));
        // Replies for any other race id return at once and leave the packet status unchanged.
        if(raceId != mRaceId){
            return;
        }
        RacePacket packet = mCmdPacketMap.get(TAG);
        if(statusCode == 0) {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            // A nonzero status returns the packet to NotSend, and a zero status marks it Success.
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
