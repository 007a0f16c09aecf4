/*
 * Relayed variant of the peer key-map write. It builds the peer struct payload, wraps the command
 * for relay, and records the wrapped packet by TAG in the queue and the packet map. The response
 * handler looks that packet up by TAG, notifies listeners with the result and marks the packet
 * Success or NotSend.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libmmi158x.Utility.KeyActionUtility;
import com.lorvevel.libmmi158x.model.KeyActionInfo;
import com.lorvevel.libutils.Converter;

public class MmiStageSetPeerKeyMapRelay extends MmiStage {
    protected byte[] mNvkeyValue;

    public MmiStageSetPeerKeyMapRelay(LorvevelMmiMgr158x mgr) {
        super(mgr);
        TAG = "MmiStageSetPeerKeyMapRelay";
        mRaceId = 3329;
        mRaceRespType = RacePacket.TYPE_INDICATION;
        mRelayRaceId = 2561;
        mRelayRaceRespType = RacePacket.TYPE_RESPONSE;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        // Configures KeyActionUtility with mIsRelay and gIsAgentRight before genPeerKeyStruct
        // runs.
        KeyActionUtility.setParam(mIsRelay, gIsAgentRight);
        mNvkeyValue = KeyActionUtility.genPeerKeyStruct(KeyActionInfo.getToSetGestureSetting());

        byte[] payload = new byte[2 + mNvkeyValue.length];
        // NV key ID 0xF2EF, little-endian
        payload[0] = (byte) 0xEF;
        payload[1] = (byte) 0xF2;
        System.arraycopy(mNvkeyValue, 0, payload, 2, mNvkeyValue.length);

        RacePacket pkt = new RacePacket(RacePacket.TYPE_CMD, mRelayRaceId, payload);
        // After wrapping, the queue and the map hold the wrapped packet rather than the inner one,
        // so the later lookup by TAG returns the wrapper.
        pkt = createWrappedRelayPacket(pkt);
        mCmdPacketQueue.offer(pkt);
        mCmdPacketMap.put(TAG, pkt);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int chunkType) {
        gLogger.d(TAG, "MmiStageSetKeyMap " + (mIsRelay ? "Relay" : "") + " resp packet: " + Converter.byte2HexStr(payload));

        // Only the 2561 response, matching mRelayRaceId, is handled; the 3329 indication and other
        // ids are just logged.
        if (raceId != 2561) return;
        RacePacket currPkt = mCmdPacketMap.get(TAG);

        // Because the constructor sets mIsRelay true, the listener always gets the PARTNER id
        // here.
        AgentPartnerEnum agentPartnerEnum = mIsRelay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT;
        gLorvevelMmiListenerMgr.notifySetKeyMap(agentPartnerEnum.getId(), status);
        if (status == 0) {
            currPkt.setPacketStatusEnum(PacketStatusEnum.Success);
            // Only a zero status sets these; a failure marks the packet NotSend and leaves them as
            // they were.
            mIsRespSuccess = true;
            mStatusCode = 0;
        } else {
            currPkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }

    }
}
