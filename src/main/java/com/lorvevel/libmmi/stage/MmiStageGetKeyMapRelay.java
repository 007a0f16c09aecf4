/*
 * Relay form of the key-map read. The request for key 0xF2E7 with a read length of 100 is built as
 * an inner command with mRelayRaceId and wrapped by createWrappedRelayPacket, and the wrapper is
 * queued and stored in mCmdPacketMap under TAG. Replies are matched on the inner ID. Because the
 * constructor sets mIsRelay, KeyActionUtility.setParam receives true and the listener is told the
 * list belongs to the partner. An empty value falls back to the default gesture list; otherwise
 * the remaining bytes are parsed as hex, and in both cases each gesture is recorded in
 * KeyActionInfo before the notification.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi.Utility.KeyActionUtility;
import com.lorvevel.libmmi.model.KeyActionInfo;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;

import java.util.List;

public class MmiStageGetKeyMapRelay extends MmiStage {

    public MmiStageGetKeyMapRelay(LorvevelMmiMgr mgr) {
        super(mgr);

        // mRelayRaceId is given to the inner command and is the ID the parser accepts; the outer
        // ID and indication type are left for the base stage.
        this.mRaceId = 3329;
        this.mRaceRespType = RacePacket.TYPE_INDICATION;
        this.mRelayRaceId = 2560;
        this.mRelayRaceRespType = RacePacket.TYPE_RESPONSE;
        this.mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        // NV key ID followed by the maximum read length
        short targetNvId = (short)0xF2E7;
        byte[] ids = Converter.shortToBytes(targetNvId);
        byte[] length = Converter.shortToBytes((short)100);
        byte[] payload = {ids[0], ids[1], length[0], length[1]};
        RacePacket internalRelayPkt1 = new RacePacket(RacePacket.TYPE_CMD, this.mRelayRaceId, payload);
        RacePacket racePacket1 = createWrappedRelayPacket(internalRelayPkt1);
        mCmdPacketQueue.offer(racePacket1);
        mCmdPacketMap.put(TAG, racePacket1);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int eventID) {
        gLogger.d(TAG, "MmiStageGetKeyMap " + (this.mIsRelay?"Relay":"") + " resp packet: " + Converter.byte2HexStr(payload));

        // Only replies carrying the inner command's ID pass, and only with the full 8-byte header;
        // any other reply leaves the packet status unchanged.
        if (raceId != this.mRelayRaceId) {
            return;
        }
        if (payload.length < 8) {
            return;
        }

        // NV key data length is stored little-endian in payload[6..7]
        short nvkeyLength = Converter.bytesToShort(payload[7], payload[6]);
        gLogger.d(TAG, "MmiStageGetKeyMap resp length: " + nvkeyLength);
        List<LorvevelGestureInfo> resultList = null;
        if (nvkeyLength == 0) {
            this.gLogger.d(TAG, "It doesn't exist key action setting.");
            KeyActionUtility.setParam(mIsRelay, gIsAgentRight);

            resultList = KeyActionUtility.genDefaultResult();
            for (LorvevelGestureInfo gestureInfo : resultList) {
                KeyActionInfo.addGotGestureSetting(gestureInfo);
            }
            gLorvevelMmiListenerMgr.notifyGetKeyMap((mIsRelay?AgentPartnerEnum.PARTNER:AgentPartnerEnum.AGENT).getId(), true, resultList);
        } else {
            // Copies everything after the header regardless of nvkeyLength; a 9-byte payload hands
            // a single byte, two hex characters, to parseKeyMap.
            byte[] raceData = new byte[payload.length - 8];
            System.arraycopy(payload, 8, raceData, 0, payload.length-8);

            KeyActionUtility.setParam(mIsRelay, gIsAgentRight);
            resultList = KeyActionUtility.parseKeyMap(Converter.bytes2HexStrWithoutSeparator(raceData));
            for (LorvevelGestureInfo gestureInfo : resultList) {
                KeyActionInfo.addGotGestureSetting(gestureInfo);
            }
            gLorvevelMmiListenerMgr.notifyGetKeyMap((mIsRelay?AgentPartnerEnum.PARTNER:AgentPartnerEnum.AGENT).getId(), true, resultList);
        }

        // Both branches end here, so the stored wrapper is marked Success and mStatusCode is
        // cleared after any accepted reply.
        RacePacket respPacket = mCmdPacketMap.get(TAG);
        respPacket.setPacketStatusEnum(PacketStatusEnum.Success);
        this.mIsRespSuccess = true;
        this.mStatusCode = 0x00;
    }
}
