/*
 * Reads the NV key in mTargetNvID and reports its value to the MMI listener as a device name
 * decoded from UTF-8. genRacePackets queues one command with the key and a read length of 100 and
 * keeps it in mCmdPacketMap under TAG, which the parser reads back to set the result. Unlike the
 * address stage, every reply with a matching ID and a full header is reported and marked Success,
 * including an empty value, which arrives as an empty name.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class MmiStageGetClassicUserDeviceName extends MmiStage{
    protected short mTargetNvID = (short)0xF203;

    public MmiStageGetClassicUserDeviceName(LorvevelMmiMgr mgr) {
        super(mgr);

        this.mRaceId = 2560;
        this.mRaceRespType = RacePacket.TYPE_RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        // NV key ID followed by the maximum read length
        byte[] ids = Converter.shortToBytes(this.mTargetNvID);
        byte[] length = Converter.shortToBytes((short)100);
        byte[] payload = {ids[0], ids[1], length[0], length[1]};
        RacePacket racePacket1 = new RacePacket(RacePacket.TYPE_CMD, this.mRaceId, payload);
        mCmdPacketQueue.offer(racePacket1);
        mCmdPacketMap.put(TAG, racePacket1);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int eventID) {
        gLogger.d(TAG, "GetUserDeviceName " + (this.mIsRelay?"Relay":"") + " resp packet: " + Converter.byte2HexStr(payload));

        if (raceId != this.mRaceId) {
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
            // The copy is bounded by both nvkeyLength and the bytes received; a length of 20 in a
            // 16-byte payload keeps only 8 bytes.
            byte[] nvKeyBytes = Arrays.copyOfRange(payload, 8, Math.min(8 + (nvkeyLength & 0xFFFF), payload.length));
            try {
                deviceName = new String(nvKeyBytes, StandardCharsets.UTF_8);
            } catch (Exception e){
                gLogger.e(e);
                deviceName = Converter.hexToAsciiString(nvKeyBytes);
            }
        }
        AgentPartnerEnum agentPartnerEnum = (this.mIsRelay)? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT;
        // The listener is notified before the packet status is set, so it runs while the packet
        // still holds its earlier status.
        gLorvevelMmiListenerMgr.notifyDeviceName(agentPartnerEnum.getId(), true, false, deviceName);

        respPacket.setPacketStatusEnum(PacketStatusEnum.Success);
        mStatusCode = 0x00;
    }
}
