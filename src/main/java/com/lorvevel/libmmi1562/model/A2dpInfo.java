/*
 * Decodes a fixed-layout 19-byte A2DP reply into fields and formats them as a one-line report. The
 * constructor does all the parsing; the getters and getReport only read the stored values.
 */
package com.lorvevel.libmmi1562.model;

import com.lorvevel.libmmi.constant.CodecType;

public class A2dpInfo {
    long Latency;
    byte CodecTypeValue;
    short MinBitPool;
    short MaxBitPool;
    long BitRate;
    byte PreferredRate;
    short Status;

    /**
     * Only a 19-byte array is decoded; any other length sets Status to -1 and leaves every other
     * field at zero. Bytes 0 to 5 are not read and byte 6 is the status. Multi-byte values are
     * little-endian: bytes 8 to 11 of 10 27 00 00 hex give a Latency of 10000.
     */
    public A2dpInfo(byte[] bData) {

        if (bData.length != 19) {
            Status = -1;

        } else {
            Status = getShortValue(bData[6]);
            PreferredRate = bData[7];
            Latency = getLongValue(bData[8], bData[9], bData[10], bData[11]);
            CodecTypeValue = bData[12];
            MinBitPool = getShortValue(bData[13]);
            MaxBitPool = getShortValue(bData[14]);
            BitRate = getLongValue(bData[15], bData[16], bData[17], bData[18]);
        }
    }

    public final short getStatus() {
        return Status;
    }

    public final byte getPreferredRate() {
        return PreferredRate;
    }

    public final long getLatency() {
        return Latency;
    }

    public final CodecType getCodecType() {
        return CodecType.getCodecType(CodecTypeValue);
    }

    public final short getMinBitPool() {
        return MinBitPool;
    }

    public final short getMaxBitPool() {
        return MaxBitPool;
    }

    public final long getBitRate() {
        return BitRate;
    }

    /**
     * A field equal to the sentinel from getUnknownShortValue (255) or getUnknownLongValue
     * (0xFFFFFFFF) prints as unknown, and a PreferredRate of 0 prints as error.
     */
    public final String getReport() {
        String strReport = "";


        //PreferredRate
        if (PreferredRate == (byte)0)
            strReport += "Preferred_Rate: error";
        else
            strReport += "Preferred_Rate: " + PreferredRate + "M";

        //Latency
        strReport += ", Latency: " + Latency;

        //CodecType
        strReport += ", Codec_Type: " + CodecType.getCodecType(CodecTypeValue).getName();

        //MinBitPool
        strReport += ", Min_Bit_Pool: " + (MinBitPool == getUnknownShortValue() ? "unknown" : MinBitPool);

        //MaxBitPool
        strReport += ", Max_Bit_Pool: " + (MaxBitPool == getUnknownShortValue() ? "unknown" : MaxBitPool);

        //BitRate
        strReport += ", Bit_Rate: " + (BitRate == getUnknownLongValue() ? "unknown" : BitRate);

        return strReport;
    }


    /**
     * Assembles four bytes, lowest first, as an unsigned 32-bit value. The last byte is masked as
     * a long before the 24-bit shift, so a high byte of 0xFF yields 4278190080 rather than a
     * negative int.
     */
    private long getLongValue(byte arg1, byte arg2, byte arg3, byte arg4) {
        long l = 0L;
        l += (arg1 & 0x00000000ff);
        l += ((arg2 & 0x00000000ff) << 8);
        l += ((arg3 & 0x00000000ff) << 16);
        l += ((arg4 & 0x00000000ffL) << 24);
        return l;
    }

    /**
     * Zero-extends one byte, so -1 becomes 255, which is also the unknown sentinel.
     */
    private short getShortValue(byte arg1) {
        short s = 0;
        s += (arg1 & 0x00ff);
        return s;
    }

    private long getUnknownLongValue() {
        return 4294967295L;
    }

    private short getUnknownShortValue() {
        return (short) 255;
    }
}
