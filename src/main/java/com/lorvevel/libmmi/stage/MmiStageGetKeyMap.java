/*
 * Reads the key-action NV key from the device and turns it into a list of gesture settings.
 * genRacePackets queues one command with key 0xF2E7 and a read length of 100 and stores it in
 * mCmdPacketMap under TAG. When the reply holds no value, a default list from KeyActionUtility is
 * used; otherwise the bytes after the header are parsed as a hex string. Either way, every gesture
 * is recorded through KeyActionInfo.addGotGestureSetting, the listener gets the list, and the
 * stored packet is marked Success with mIsRespSuccess set.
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

public class MmiStageGetKeyMap extends MmiStage {

    public MmiStageGetKeyMap(LorvevelMmiMgr mgr) {
        super(mgr);

        this.TAG = "MmiStageGetKeyMap";
        this.mRaceId = 2560;
        this.mRaceRespType = RacePacket.TYPE_RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        // NV key ID followed by the maximum read length
        short targetNvId = (short)0xF2E7;
        byte[] ids = Converter.shortToBytes(targetNvId);
        byte[] length = Converter.shortToBytes((short)100);
        byte[] payload = {ids[0], ids[1], length[0], length[1]};
        RacePacket racePacket1 = new RacePacket(RacePacket.TYPE_CMD, this.mRaceId, payload);
        mCmdPacketQueue.offer(racePacket1);
        mCmdPacketMap.put(TAG, racePacket1);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int RaceId, byte[] payload, byte status, int eventID) {
        gLogger.d(TAG, "MmiStageGetKeyMap " + (this.mIsRelay?"Relay":"") + " resp packet: " + Converter.byte2HexStr(payload));

        if (RaceId != this.mRaceId) {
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
            // setParam gets the relay flag and gIsAgentRight right before the list is built, in
            // this branch and in the other.
            KeyActionUtility.setParam(mIsRelay, gIsAgentRight);

            resultList = KeyActionUtility.genDefaultResult();
            for (LorvevelGestureInfo gestureInfo : resultList) {
                KeyActionInfo.addGotGestureSetting(gestureInfo);
            }
            gLorvevelMmiListenerMgr.notifyGetKeyMap((mIsRelay?AgentPartnerEnum.PARTNER:AgentPartnerEnum.AGENT).getId(), true, resultList);
        } else {
            // All bytes after the header are parsed, not just nvkeyLength of them: a 20-byte
            // payload gives 12 bytes, which become a 24-character hex string for parseKeyMap.
            byte[] raceData = new byte[payload.length - 8];
            System.arraycopy(payload, 8, raceData, 0, payload.length-8);

            KeyActionUtility.setParam(mIsRelay, gIsAgentRight);
            resultList = KeyActionUtility.parseKeyMap(Converter.bytes2HexStrWithoutSeparator(raceData));
            for (LorvevelGestureInfo gestureInfo : resultList) {
                KeyActionInfo.addGotGestureSetting(gestureInfo);
            }
            gLorvevelMmiListenerMgr.notifyGetKeyMap((mIsRelay?AgentPartnerEnum.PARTNER:AgentPartnerEnum.AGENT).getId(), true, resultList);
        }

        // Both branches reach this point, so any reply with the right ID and an 8-byte header ends
        // as Success.
        RacePacket respPacket = mCmdPacketMap.get(TAG);
        respPacket.setPacketStatusEnum(PacketStatusEnum.Success);
        this.mIsRespSuccess = true;
        this.mStatusCode = 0x00;
    }
}
