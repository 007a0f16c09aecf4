/*
 * Sends the peer key-map structure for the current gesture settings as one command under mRaceId,
 * with no relay wrapping. genRacePackets queues the packet and also stores it under TAG.
 * parsePayloadAndCheckCompeted retrieves it by TAG and sets its status from the response.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libmmi158x.Utility.KeyActionUtility;
import com.lorvevel.libmmi158x.model.KeyActionInfo;
import com.lorvevel.libutils.Converter;

public class MmiStageSetPeerKeyMap extends MmiStage {
    protected byte[] mNvkeyValue;

    public MmiStageSetPeerKeyMap(LorvevelMmiMgr158x mgr) {
        super(mgr);
        TAG = "MmiStageSetPeerKeyMap";
        mRaceId = 2561;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        // Configures KeyActionUtility with mIsRelay and gIsAgentRight ahead of genPeerKeyStruct.
        KeyActionUtility.setParam(mIsRelay, gIsAgentRight);
        mNvkeyValue = KeyActionUtility.genPeerKeyStruct(KeyActionInfo.getToSetGestureSetting());

        // The payload is the two ID bytes followed by the struct, so a 10-byte struct gives a
        // 12-byte payload.
        byte[] payload = new byte[2 + mNvkeyValue.length];
        // NV key ID 0xF2EF, little-endian
        payload[0] = (byte) 0xEF;
        payload[1] = (byte) 0xF2;
        System.arraycopy(mNvkeyValue, 0, payload, 2, mNvkeyValue.length);

        RacePacket pkt = new RacePacket(RacePacket.TYPE_CMD, mRaceId, payload);
        mCmdPacketQueue.offer(pkt);
        mCmdPacketMap.put(TAG, pkt);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int chunkType) {
        gLogger.d(TAG, "MmiStageSetPeerKeyMap " + (mIsRelay ? "Relay" : "") + " resp packet: " + Converter.byte2HexStr(payload));

        if (raceId != mRaceId) return;
        RacePacket currPkt = mCmdPacketMap.get(TAG);

        // Unlike the relay stages, this only updates the packet status; it notifies no listener
        // and leaves mIsRespSuccess and mStatusCode unchanged.
        if (status == 0) {
            currPkt.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            currPkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
