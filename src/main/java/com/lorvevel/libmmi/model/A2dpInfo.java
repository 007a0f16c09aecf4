/*
 * Decodes one A2DP link-status message into typed fields and formats them as a one-line report.
 * The constructor accepts only a 19-byte message and reads fixed offsets 6 to 18: single bytes go
 * through getShortValue to become unsigned values, and 32-bit fields are assembled little-endian
 * by getLongValue. getReport then prints each field, showing the all-ones sentinels as "unknown".
 */
package com.lorvevel.libmmi.model;

import com.lorvevel.libmmi.constant.CodecType;

public class A2dpInfo {
    short Status; //uint16_t
    byte PreferredRate; //uint8_t unit: Mbps
    long Latency; //uint32_t
    byte CodecTypeValue; //uint8_t
    short MinBitPool; //u_int8
    short MaxBitPool; //u_int8
    long BitRate; //uint32_t

    /**
     * Any length other than exactly 19 sets Status to -1 and leaves every other field at 0.
     * getReport then prints "Preferred_Rate: error" for such a message, because PreferredRate is
     * 0.
     */
    public A2dpInfo(byte[] msgParas) {
        if (msgParas.length != 19) {
            Status = -1;
        } else {
            // A single status byte is widened without sign, so Status lies in 0..255 for a valid
            // message and is -1 only for a bad length.
            Status = getShortValue(msgParas[6]);
            PreferredRate = msgParas[7];
            // Bytes 8..11 are the latency, lowest byte first, as getLongValue expects.
            Latency = getLongValue(msgParas[8], msgParas[9], msgParas[10], msgParas[11]);
            CodecTypeValue = msgParas[12];
            MinBitPool = getShortValue(msgParas[13]);
            MaxBitPool = getShortValue(msgParas[14]);
            BitRate = getLongValue(msgParas[15], msgParas[16], msgParas[17], msgParas[18]);
        }
    }

    public final short getStatus() { return Status; }
    public final byte getPreferredRate() { return PreferredRate; }
    public final long getLatency() { return Latency; }
    public final CodecType getCodecType() { return CodecType.getCodecType(CodecTypeValue); }
    public final short getMinBitPool() { return MinBitPool; }
    public final short getMaxBitPool() { return MaxBitPool; }
    public final long getBitRate() { return BitRate; }


    /**
     * A zero rate is reported as an error rather than as "0M". The bit pools and bit rate are
     * compared with the sentinels from getUnknownShortValue and getUnknownLongValue so that unset
     * fields read "unknown".
     */
    public final String getReport() {
        String report = "";
        if (PreferredRate == 0) {
            report += "Preferred_Rate: error";
        } else {
            report += "Preferred_Rate: " + PreferredRate + "M";
        }
        report += (", Latency: " + Latency);
        report += (", Codec_Type: " + CodecType.getCodecType(CodecTypeValue).getName());
        report += (", Min_Bit_Pool: " + (MinBitPool == getUnknownShortValue() ? "unknown" : MinBitPool));
        report += (", Max_Bit_Pool: " + (MaxBitPool == getUnknownShortValue() ? "unknown" : MaxBitPool));
        report += (", Bit_Rate: " + (BitRate == getUnknownLongValue() ? "unknown" : BitRate));
        return report;
    }

    /**
     * Each byte is masked with 0xFFL before shifting, so no byte sign-extends and the result stays
     * in 0..4294967295. Example: bytes 0x10, 0x27, 0x00, 0x00 give 0x2710 = 10000.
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
     * Masking with 0xFF turns byte 0xFF into 255 rather than -1, which is why it can match
     * getUnknownShortValue.
     */
    private short getShortValue(byte b) {
        return (short) (0 + (short)(b & 0xFF));
    }

    /**
     * This is 0xFFFFFFFF, which getLongValue returns for four 0xFF bytes.
     */
    private long getUnknownLongValue() {
        return 4294967295L;
    }

    /**
     * This is 255, which getShortValue returns for a 0xFF byte.
     */
    private short getUnknownShortValue() {
        return (short) 0xff;
    }
}
