/*
 * Reads one NV key from the device and reports its value to the MMI listener as a colon-separated
 * hex address. genRacePackets queues a single command carrying mTargetNvID and a read length of
 * 100, and also stores it in mCmdPacketMap under TAG. parsePayloadAndCheckCompeted fetches that
 * packet back by TAG to record the outcome, so genRacePackets must have run first. A non-empty
 * value marks the packet Success and sets mStatusCode to 0, while an empty one marks it NotSend
 * and sends no notification.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;

public class MmiStageGetClassicDeviceAddr extends MmiStage{
    protected short mTargetNvID = (short)0x3600;

    public MmiStageGetClassicDeviceAddr(final LorvevelMmiMgr mgr) {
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
        RacePacket racePacket = new RacePacket(RacePacket.TYPE_CMD, this.mRaceId, payload);
        mCmdPacketQueue.offer(racePacket);
        mCmdPacketMap.put(TAG, racePacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int RaceId, byte[] payload, byte status, int eventID) {
        gLogger.d(TAG, "GetClassicDeviceAddr " + (this.mIsRelay?"Relay":"") + " resp packet: " + Converter.byte2HexStr(payload));

        // Responses with another race ID, or shorter than the 8-byte header, are dropped and the
        // packet status stays unchanged.
        if (RaceId != this.mRaceId) {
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
            // Takes nvkeyLength bytes after the header, clamped to what arrived: a length of 6 in
            // a 12-byte payload yields only bytes 8 to 11, and the 0xFFFF mask keeps a length
            // above 0x7FFF from turning negative.
            byte[] nvKeyBytes = Arrays.copyOfRange(payload, 8, Math.min(8 + (nvkeyLength & 0xFFFF), payload.length));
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
