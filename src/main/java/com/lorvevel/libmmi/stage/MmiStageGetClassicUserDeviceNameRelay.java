/*
 * Relay form of the device-name read. The NV key request is built as an inner command with
 * mRelayRaceId and wrapped by createWrappedRelayPacket, and only the wrapper is queued and stored
 * in mCmdPacketMap under TAG. parsePayloadAndCheckCompeted accepts replies carrying the inner ID,
 * decodes the value after the 8-byte header as UTF-8 and reports it. mIsRelay is set in the
 * constructor, so the name is always reported for the partner. Each accepted reply, empty or not,
 * marks the stored packet Success and sets mStatusCode to 0.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class MmiStageGetClassicUserDeviceNameRelay extends MmiStage{
    protected short mTargetNvID = (short)0xF203;

    public MmiStageGetClassicUserDeviceNameRelay(LorvevelMmiMgr mgr) {
        super(mgr);

        // mRelayRaceId names the inner command and is the only ID the parser accepts; mIsRelay
        // makes the notification target the partner.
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
        RacePacket interalRelayPkt1 = new RacePacket(RacePacket.TYPE_CMD, this.mRelayRaceId, payload);

        RacePacket racePacket1 = createWrappedRelayPacket(interalRelayPkt1);
        mCmdPacketQueue.offer(racePacket1);
        mCmdPacketMap.put(TAG, racePacket1);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int eventID) {
        gLogger.d(TAG, "GetUserDeviceName " + (this.mIsRelay?"Relay":"") + " resp packet: " + Converter.byte2HexStr(payload));

        // Replies with another ID, or without the full 8-byte header, return before the packet
        // status is touched.
        if (raceId != this.mRelayRaceId) {
            return;
        }
        if (payload.length < 8) {
            return;
        }

        // NV key data length is stored little-endian in payload[6..7]
        short nvkeyLength = Converter.bytesToShort(payload[7], payload[6]);
        gLogger.d(TAG, "GetUserDeviceName " + (this.mIsRelay?"Relay":"") + " resp length: " + nvkeyLength);

        RacePacket respPacket = mCmdPacketMap.get(TAG);

        String deviceName = "";
        if (nvkeyLength != 0) {
            // The copy is bounded by both nvkeyLength and the received length; the 0xFFFF mask
            // turns a length read as negative into its unsigned value before clamping.
            byte[] nvKeyBytes = Arrays.copyOfRange(payload, 8, Math.min(8 + (nvkeyLength & 0xFFFF), payload.length));
            try {
                deviceName = new String(nvKeyBytes, StandardCharsets.UTF_8);
            } catch (Exception e){
                gLogger.e(e);
                deviceName = Converter.hexToAsciiString(nvKeyBytes);
            }
        }
        AgentPartnerEnum agentPartnerEnum = (this.mIsRelay)? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT;
        gLorvevelMmiListenerMgr.notifyDeviceName(agentPartnerEnum.getId(), true, false, deviceName);
        respPacket.setPacketStatusEnum(PacketStatusEnum.Success);
        mStatusCode = 0x00;
    }
}
