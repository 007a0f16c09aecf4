/*
 * Relay form of the NV key address read. The same key and read length go into an inner command
 * that uses mRelayRaceId, createWrappedRelayPacket wraps it, and only the wrapper is queued and
 * stored in mCmdPacketMap under TAG. Replies are matched against the inner ID rather than mRaceId,
 * and the value after the 8-byte header is handled as in the direct stage. The constructor sets
 * mIsRelay, so every address found is reported as the partner's.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;

public class MmiStageGetClassicDeviceAddrRelay extends MmiStage{
    protected short mTargetNvID = (short)0x3600;

    public MmiStageGetClassicDeviceAddrRelay(final LorvevelMmiMgr mgr) {
        super(mgr);

        // mRelayRaceId is the ID given to the inner command and the only one the parser accepts,
        // while mRaceId and mRaceRespType are left for the base stage.
        this.mRaceId = 3329;
        this.mRaceRespType = RacePacket.TYPE_INDICATION;
        this.mRelayRaceId = 2560;
        this.mRelayRaceRespType = RacePacket.TYPE_RESPONSE;
        this.mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        // NV key ID followed by the maximum read length
        byte[] ids = Converter.shortToBytes(this.mTargetNvID);
        byte[] length = Converter.shortToBytes((short)100);
        byte[] payload = {ids[0], ids[1], length[0], length[1]};
        RacePacket internalRelayPkt = new RacePacket(RacePacket.TYPE_CMD, this.mRelayRaceId, payload);
        RacePacket racePacket = createWrappedRelayPacket(internalRelayPkt);
        mCmdPacketQueue.offer(racePacket);
        mCmdPacketMap.put(TAG, racePacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int RaceId, byte[] payload, byte status, int eventID) {
        gLogger.d(TAG, "GetClassicDeviceAddr " + (this.mIsRelay?"Relay":"") + " resp packet: " + Converter.byte2HexStr(payload));

        // Only the inner command's ID is accepted; any other ID, or a payload under 8 bytes,
        // leaves the stored packet's status as it was.
        if (RaceId != this.mRelayRaceId) {
            return;
        }
        if (payload.length < 8) {
            return;
        }

        RacePacket respPacket = mCmdPacketMap.get(TAG);

        // NV key data length is stored little-endian in payload[6..7]
        short nvkeyLength = Converter.bytesToShort(payload[7], payload[6]);
        gLogger.d(TAG, "GetClassicDeviceAddr " + (this.mIsRelay?"Relay":"") + " resp length: " + nvkeyLength);
        if (nvkeyLength != 0) {
            // Clamped copy of the value: a length of 6 with only 10 payload bytes gives just bytes
            // 8 and 9.
            byte[] nvKeyBytes = Arrays.copyOfRange(payload, 8, Math.min(8 + (nvkeyLength & 0xFFFF), payload.length));
            // Any space separators in the hex string are replaced with colons before the address
            // is reported.
            String devicaeAddr = Converter.byte2HexStr(nvKeyBytes).replace(' ', ':');

            AgentPartnerEnum agentPartnerEnum = (this.mIsRelay) ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT;
            gLorvevelMmiListenerMgr.notifyDeviceAddr(agentPartnerEnum.getId(), true, devicaeAddr);
            respPacket.setPacketStatusEnum(PacketStatusEnum.Success);
            mStatusCode = 0x00;
        }
        else {
            respPacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
