/*
 * Decodes an antenna and link-quality message into signal levels, error counters and gains. The
 * constructor picks a layout from the message length: 35 or more bytes also carry a 16-bit bit
 * rate and CRC error rate, while 31 to 34 bytes carry only the common fields. Anything shorter
 * marks the object invalid through Status = -1. Counters are read as little-endian unsigned 32-bit
 * values, and gains as unsigned bytes.
 */
package com.lorvevel.libmmi.model;

import com.lorvevel.libutils.Converter;

public class AntennaInfo {
    short Status; // uint16
    byte Rssi; // s8
    byte PhoneRssi; // s8
    long IfpErrCnt; //uint32
    long AclErrCnt; //uint32
    long AudioPktNum; //uint32
    long DspLostCnt; //uint32
    byte AagcRssi; //s8
    byte PhoneAagcRssi; //s8
    short AagcGain; //u16
    short PhoneAagcGain; //u16
    int BitRate; //u16
    int A2dpCrcErrorRate; //u16

    /**
     * The longer branch reads up to index 32 and the shorter one up to index 28. Both branches
     * begin at offset 6, so bytes 0..5 are never read.
     */
    public AntennaInfo(byte[] msgParas) {
        if (msgParas.length >= 35) {
            Status = getShortValue(msgParas[6]);
            // The RSSI fields are kept as signed bytes, so negative readings keep their sign.
            Rssi = msgParas[7];
            PhoneRssi = msgParas[8];
            // Each counter spans four bytes, lowest first. For example, bytes 9..12 = 0x01, 0x00,
            // 0x00, 0x00 give IfpErrCnt 1.
            IfpErrCnt = getLongValue(msgParas[9], msgParas[10], msgParas[11], msgParas[12]);
            AclErrCnt = getLongValue(msgParas[13], msgParas[14], msgParas[15], msgParas[16]);
            AudioPktNum = getLongValue(msgParas[17], msgParas[18], msgParas[19], msgParas[20]);
            DspLostCnt = getLongValue(msgParas[21], msgParas[22], msgParas[23], msgParas[24]);
            AagcRssi = msgParas[25];
            PhoneAagcRssi = msgParas[26];
            // The gains are stored in one byte each and widened without sign to 0..255.
            AagcGain = getShortValue(msgParas[27]);
            PhoneAagcGain = getShortValue(msgParas[28]);
            // The byte at 30 is passed first and 29 second. The CRC rate on the next line follows
            // the same pattern with 32 and 31, and so do the bytesToU16 calls in
            // FieldTrialRelatedNV.
            BitRate = Converter.bytesToU16(msgParas[30], msgParas[29]);
            A2dpCrcErrorRate = Converter.bytesToU16(msgParas[32], msgParas[31]);
        } else if (msgParas.length >= 31) {
            Status = getShortValue(msgParas[6]);
            Rssi = msgParas[7];
            PhoneRssi = msgParas[8];
            IfpErrCnt = getLongValue(msgParas[9], msgParas[10], msgParas[11], msgParas[12]);
            AclErrCnt = getLongValue(msgParas[13], msgParas[14], msgParas[15], msgParas[16]);
            AudioPktNum = getLongValue(msgParas[17], msgParas[18], msgParas[19], msgParas[20]);
            DspLostCnt = getLongValue(msgParas[21], msgParas[22], msgParas[23], msgParas[24]);
            AagcRssi = msgParas[25];
            PhoneAagcRssi = msgParas[26];
            AagcGain = getShortValue(msgParas[27]);
            PhoneAagcGain = getShortValue(msgParas[28]);
            // Zero stands in for "not reported" when the message uses the shorter layout.
            BitRate = 0;
            A2dpCrcErrorRate = 0;
        } else {
            // Only Status is set here, so every counter, level and gain keeps its default of 0.
            Status = -1;
        }
    }

    public final short getStatus() { return Status; }
    public final byte getRssi() { return Rssi; }
    public final byte getPhoneRssi() { return PhoneRssi; }
    public final long getIfpErrCnt() { return IfpErrCnt; }
    public final long getAclErrCnt() { return AclErrCnt; }
    public final long getAudioPktNum() { return AudioPktNum; }
    public final long getDspLostCnt() { return DspLostCnt; }
    public final byte getAagcRssi() { return AagcRssi; }
    public final byte getPhoneAagcRssi() { return PhoneAagcRssi; }
    public final short getAagcGain() { return AagcGain; }
    public final short getPhoneAagcGain() { return PhoneAagcGain; }
    public final int getBitRate() { return BitRate; }
    public final int getA2dpCrcErrorRate() { return A2dpCrcErrorRate; }

    /**
     * Combines two bytes little-endian into 0..65535. For example, 0x34, 0x12 gives 0x1234 = 4660.
     */
    private int getIntValue(byte b1, byte b2)
    {
        int intValue = 0;
        intValue = intValue
                + (b1 & 0xFF)
                + ((b2 & 0xFF) << 8);

        return intValue;
    }
    /**
     * Same masking and shifting as in A2dpInfo: the result is an unsigned 32-bit value built low
     * byte first.
     */
    private long getLongValue(byte b1, byte b2, byte b3, byte b4)
    {
        long intValue = 0;
        intValue = intValue
                + (b1 & 0xFFL)
                + ((b2 & 0xFFL) << 8)
                + ((b3 & 0xFFL) << 16)
                + ((b4 & 0xFFL) << 24);

        return intValue;
    }

    /**
     * Unsigned widening, so 0x80 becomes 128 rather than -128.
     */
    private short getShortValue(byte b) {
        return (short) (0 + (short)(b & 0xFF));
    }
}
