/*
 * Base for the hearing-aid stages that each send one 0x2C87 config command. The constructor fixes
 * the get/set type, config id, data and callback. genRacePackets builds and queues the single
 * packet. The parser accepts an answer only when it echoes the same type and id, then passes the
 * status and value to the callback. Subclasses supply only a name, id, data and callback, and use
 * first to pull a one-byte value or putGains to lay out one ear's gain table.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;

/**
 * One hearing-aid configuration exchange (0x2C87): [1=set|2=get][config LE16][data]. The answer
 * echoes type and config at [7..9]; a get carries the value from [10]. The report gets the
 * status ([6]) and the value read, or for a set the data sent.
 */
public class HaStageConfig extends HaStage {
    /** Receives the status and the value. */
    protected interface Report {
        void report(byte status, byte[] value);
    }

    private final byte mType;
    private final short mConfig;
    private final byte[] mData;
    private final Report mReport;

    protected HaStageConfig(LorvevelHaMgr mgr, String name, boolean get, int config, byte[] data, Report report) {
        super(mgr);
        TAG = name;
        mRaceId = 0x2C87;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
        // Type byte 2 marks a get and 1 a set; the answer must echo the same byte at [7].
        mType = (byte) (get ? 2 : 1);
        mConfig = (short) config;
        mData = data;
        mReport = report;
    }

    @Override
    public final void genRacePackets() {
        // The parser converts the id the same way, so the echo comparison matches whatever byte
        // order Converter uses.
        byte[] id = Converter.shortToBytes(mConfig);
        // Example: a get of config 0x09 with empty data gives a 3-byte payload [2, id0, id1].
        byte[] payload = new byte[3 + mData.length];
        payload[0] = mType;
        payload[1] = id[0];
        payload[2] = id[1];
        System.arraycopy(mData, 0, payload, 3, mData.length);
        RacePacket packet = new RacePacket(RacePacket.TYPE_CMD, mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        // Stored under TAG so the parser can find this packet again and mark its status.
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        RacePacket packet = mCmdPacketMap.get(TAG);
        byte[] id = Converter.shortToBytes(mConfig);
        // An answer shorter than 10 bytes, with another race id, or echoing another type or id
        // counts as failure, and the packet is marked NotSend.
        if (raceId == mRaceId && payload.length >= 10 && payload[7] == mType && payload[8] == id[0] && payload[9] == id[1]) {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
            // For a get, the value is everything after [9] and may be empty; for a set, the
            // callback gets back the data that was sent.
            mReport.report(payload[6], mType == 2 ? Arrays.copyOfRange(payload, 10, payload.length) : mData);
            return;
        }
        mIsRespSuccess = false;
        mStatusCode = -1;
        packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
    }

    protected static byte first(byte[] value) {
        // An empty value reads as 0.
        return value.length > 0 ? value[0] : 0;
    }

    /** [base][50 gains keyed 0, 250, ... 12250] for one ear. */
    protected static void putGains(byte[] out, int at, int base, java.util.Map<Integer, Integer> gains) {
        out[at] = (byte) base;
        for (int i = 0; i < 50; i++) {
            // Key i*250 fills slot i, so keys 0, 250, … 12250 fill out[at+1..at+50]; for example
            // {250: 5} puts 5 at out[at+2]. Missing keys or a null map give 0, other keys are
            // ignored, and each gain keeps only its low 8 bits.
            Integer g = gains == null ? null : gains.get(i * 250);
            out[at + 1 + i] = (byte) (g == null ? 0 : g);
        }
    }
}
