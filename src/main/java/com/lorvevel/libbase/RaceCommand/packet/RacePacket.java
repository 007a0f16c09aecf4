/*
 * Builds the bytes of one RACE frame from a type, a race id and a payload. Each packet also
 * carries its own send status and retry count, which the stages read and update while the packet
 * sits in their queues and maps. A process-wide flag, shared by every packet and thread, records
 * whether FOTA has started.
 */
package com.lorvevel.libbase.RaceCommand.packet;

import com.lorvevel.libutils.Converter;

/**
 * One RACE frame: [0]=0x05 [1]=type [2..3]=length LE (2 + payload) [4..5]=race id LE [6..]=payload.
 * Type 0x5A is a command that expects a response (0x5B/0x5D), 0x5C a command without one.
 */
public class RacePacket {
    public static final byte START_CHANNEL = 0x05;
    public static final byte TYPE_CMD = 0x5A;
    public static final byte TYPE_RESPONSE = 0x5B;
    public static final byte TYPE_CMD_NO_RESP = 0x5C;
    public static final byte TYPE_INDICATION = 0x5D;
    static final int MAX_RETRY = 3;

    /**
     * Static and volatile, so one value is shared by all packets and is seen at once by every
     * thread.
     */
    private static volatile boolean gIsFotaStarted = false;

    protected byte mType;
    protected int mRaceId;
    protected byte[] mPayload = new byte[0];
    private PacketStatusEnum mPacketStatusEnum = PacketStatusEnum.NotSend;
    private int mRetryCounter = 0;

    public RacePacket(byte type, int raceId) {
        mType = type;
        mRaceId = raceId;
    }

    public RacePacket(byte type, int raceId, byte[] payload) {
        this(type, raceId);
        setPayload(payload);
    }

    /** The channel byte is always the RACE start byte on the wire; the argument is kept for callers. */
    public RacePacket(byte channel, byte type, int raceId) {
        this(type, raceId);
    }

    public static void setIsFotaStarted(boolean started) {
        gIsFotaStarted = started;
    }

    public static boolean isFotaStarted() {
        return gIsFotaStarted;
    }

    public void setPayload(byte[] payload) {
        // A null payload becomes an empty array, so getRaw never meets null. The array is kept,
        // not copied, so a later change to it changes the frame.
        mPayload = payload == null ? new byte[0] : payload;
    }

    public final byte[] getPayload() {
        return mPayload;
    }

    public final int getRaceId() {
        return mRaceId;
    }

    public final byte getType() {
        return mType;
    }

    public final boolean isNeedResp() {
        // Only 0x5A waits for an answer; 0x5C and all other types go out without one.
        return mType == TYPE_CMD;
    }

    public byte[] getRaw() {
        byte[] raw = new byte[6 + mPayload.length];
        // The length covers the two race id bytes plus the payload, and only the low 16 bits of
        // len and mRaceId are written, low byte first. For example, a 3-byte payload with id
        // 0x0E01 gives len 5 and the 9 bytes 05 5A 05 00 01 0E followed by the payload.
        int len = 2 + mPayload.length;
        raw[0] = START_CHANNEL;
        raw[1] = mType;
        raw[2] = (byte) len;
        raw[3] = (byte) (len >> 8);
        raw[4] = (byte) mRaceId;
        raw[5] = (byte) (mRaceId >> 8);
        System.arraycopy(mPayload, 0, raw, 6, mPayload.length);
        return raw;
    }

    public final PacketStatusEnum getPacketStatusEnum() {
        return mPacketStatusEnum;
    }

    public final void setPacketStatusEnum(PacketStatusEnum status) {
        mPacketStatusEnum = status;
    }

    public final boolean isRetryUpperLimit() {
        // With MAX_RETRY at 3, this is true once increaseRetryCounter has run three times.
        return mRetryCounter >= MAX_RETRY;
    }

    public final void increaseRetryCounter() {
        mRetryCounter++;
    }

    public final String toHexString() {
        return Converter.byte2HexStr(getRaw());
    }
}
