/*
 * Writes the same audiogram table as the direct stage, but sends it wrapped in a relay packet.
 * Outer command 0x0D01 expects an indication, and the inner 0x0A0D write expects a response. The
 * constructor sorts the frequency-to-dB map and packs seven-byte records. genRacePackets builds
 * the inner packet, wraps it, then queues and stores only the wrapper under TAG. The reply handler
 * matches the inner command id and key id, then reports the sent records to the listener as coming
 * from the partner.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class HaStageSetAudiogramRelay extends HaStage {
    /**
     * Target key id; it leads the inner payload and must match the id echoed at reply indexes 7
     * and 8.
     */
    protected short mNvKeyID = (short)0xEF60;
    private byte[] mData;

    public HaStageSetAudiogramRelay(LorvevelHaMgr lorvevelHaMgr, HashMap<Integer, Integer> audiogramData){
        super(lorvevelHaMgr);
        this.TAG = "HaStageSetAudiogramRelay";
        // The outer relay command, with an indication as its expected reply.
        mRaceId = 0x0D01;
        mRaceRespType = RacePacket.TYPE_INDICATION;

        // The inner write command, with a response as its expected reply.
        mRelayRaceId = 0x0A0D;
        mRelayRaceRespType = RacePacket.TYPE_RESPONSE;
        // Set to true here, so the success path reports PARTNER.
        mIsRelay = true;

        // Sorting by key gives ascending frequency order; a null input map throws.
        Map<Integer, Integer> sortMap = new TreeMap<>();
        sortMap.putAll(audiogramData);
        byte[] data = new byte[7*audiogramData.size()]; // ear 1 byte + freq 4 bytes + db value 2 bytes

        // Each record takes 7 bytes starting at 7*idx: ear byte 0x01, four frequency bytes, two dB
        // bytes.
        int idx = 0;
        for(Map.Entry<Integer, Integer> entry : sortMap.entrySet()) {
            // For example 1000 becomes 100000; keys above 21474836 overflow the int.
            byte[] freq = Converter.intToBytes(entry.getKey()*100); // scaled by 100
            // 45 becomes 4500; values outside ±327 wrap when cast to short.
            byte[] dB = Converter.shortToBytes((short)(entry.getValue()*100)); // scaled by 100

            // ear | freq 4bytes | dB 2bytes
            data[7*idx + 0] = 0x01;
            data[7*idx + 1] = freq[0];
            data[7*idx + 2] = freq[1];
            data[7*idx + 3] = freq[2];
            data[7*idx + 4] = freq[3];
            data[7*idx + 5] = dB[0];
            data[7*idx + 6] = dB[1];
            idx++;
        }
        this.mData = data;
    }

    @Override
    public final void genRacePackets() {
        byte[] id = Converter.shortToBytes(mNvKeyID);
        int dataLength = mData.length;
        byte[] payload = new byte[2 + dataLength];
        payload[0] = id[0];
        payload[1] = id[1];
        for(int i = 0; i < dataLength; ++i){
            payload[2 + i] = mData[i];
        }
        // The inner packet uses mRelayRaceId, not the outer mRaceId.
        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mRelayRaceId, payload);
        // Only the wrapper is queued and stored, so the parser marks the wrapper's status.
        RacePacket packetWrapper = this.createWrappedRelayPacket(packet);
        this.mCmdPacketQueue.offer(packetWrapper);
        this.mCmdPacketMap.put(this.TAG, packetWrapper);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));
        RacePacket packet = mCmdPacketMap.get(TAG);
        // Matches the inner command id rather than the outer 0x0D01.
        if(raceId == 0x0A0D) {
            if(payload.length >= 9) {
                short returnedNvId = Converter.bytesToShort(payload[8], payload[7]);

                // Check if the NV ID is the same.
                if(mNvKeyID != returnedNvId) {
                    gLogger.d(TAG, "NV Id does not match. queryNvId=" + (int) mNvKeyID + " returnNvId=" + (int) returnedNvId);

                    mIsRespSuccess = false;
                    mStatusCode = -1;
                    packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
                    return;
                }

                packet.setPacketStatusEnum(PacketStatusEnum.Success);
                mIsRespSuccess = true;
                mStatusCode = 0;
                // mIsRelay was set to true in the constructor, so this picks PARTNER.
                AgentPartnerEnum partner = mIsRelay ? AgentPartnerEnum.PARTNER: AgentPartnerEnum.AGENT;
                gLorvevelHaListenerMgr.notifyHaAudiogram(partner.getId(), payload[6], mData);
                return;
            }
        }

        // fail
        mIsRespSuccess = false;
        // A different command id or a reply under 9 bytes lands here with code -1.
        mStatusCode = -1;
        packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
    }
}
