/*
 * Collects A2DP and link feature settings from three separate device reply packets into one
 * shared, eagerly created instance, then renders them as a multi-section text report. Each parse
 * method fills only its own fields, so getReport shows false or zero for any packet not yet
 * parsed. The parsers read fixed byte offsets, and a too-short array throws inside the try block.
 * The exception is logged and false is returned, but fields assigned before the failing read keep
 * their new values.
 */
package com.lorvevel.libmmi1562.model;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;

public class FieldTrialRelatedNV {

    private static FieldTrialRelatedNV gSingletonInstance = new FieldTrialRelatedNV();
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    boolean Is2MSupport;
    boolean Is3MSupport;
    boolean IsAACSupport;
    boolean IsSBCSupport;
    long AAC_bit_rate;
    short SBC_min_bit_pool;
    short SBC_max_bit_pool;
    boolean IsCustomizedLatencyEnabled;
    int A2dpSinkLatency;
    int A2dpExtendedSinkLatency;
    int A2dpGameModeSinkLatency;
    int A2dpExtendedGameModeSinkLatency;

    private FieldTrialRelatedNV() {
    }

    public static FieldTrialRelatedNV getInst() {
        return gSingletonInstance;
    }

    /**
     * Overrides the AAC flag set by parseA2dpParamPacket; a later parse overwrites it again.
     */
    public final void setIsAACEnabled(boolean aacEnabled) {
        IsAACSupport = aacEnabled;
    }

    public final boolean parseA2dpParamPacket(byte[] retData) {
        boolean succ = true;
        try {
            // Byte 10 is a bit field: bit 0 gives AAC support and bit 1 gives SBC support.
            IsAACSupport = (retData[10] & 0x01) != 0 ? true : false;
            IsSBCSupport = (retData[10] & 0x02) != 0 ? true : false;
            SBC_min_bit_pool = getShortValue(retData[27]);
            SBC_max_bit_pool = getShortValue(retData[28]);

            // AAC bit rate is a big-endian 23-bit value in bytes 42 to 44, with the top bit of
            // byte 42 masked off. The bytes are passed reversed because getLongValue takes the
            // lowest byte first. For example, 04 00 00 hex gives 262144, which getReport shows as
            // 256.
            int b0 = 0x0000007f & (int) retData[42];
            int b1 = (int) retData[43];
            int b2 = (int) retData[44];
            AAC_bit_rate = getLongValue((byte) b2, (byte) b1, (byte) b0, (byte) 0);
        } catch (Exception e) {
            gLogger.e(e);
            succ = false;
        }
        return succ;
    }

    public final boolean parseLmpFeaturePage0(byte[] retData) {
        boolean succ = true;
        try {
            // Bits 0x20 and 0x40 of byte 13 give 2M and 3M support.
            Is2MSupport = ((int) retData[13] & 0x20) != 0 ? true : false;
            Is3MSupport = ((int) retData[13] & 0x40) != 0 ? true : false;
        } catch (Exception e) {
            gLogger.e(e);
            succ = false;
        }
        return succ;
    }

    /**
     * Success is set only after every read, and byte 8 must equal exactly 1 for customized
     * latency. Each latency comes from Converter.bytesToU16 on a byte pair, with the higher index
     * passed first, e.g. bytes 10 and 9 for the normal latency.
     */
    public final boolean parseA2dpSinkLatencyPacket(byte[] retData) {
        boolean succ = false;
        try {
            IsCustomizedLatencyEnabled = retData[8] == (byte) 0x01 ? true : false;
            A2dpSinkLatency = Converter.bytesToU16(retData[10], retData[9]);
            A2dpExtendedSinkLatency = Converter.bytesToU16(retData[12], retData[11]);
            A2dpGameModeSinkLatency = Converter.bytesToU16(retData[14], retData[13]);
            A2dpExtendedGameModeSinkLatency = Converter.bytesToU16(retData[16], retData[15]);
            succ = true;
        } catch (Exception e) {
            gLogger.e(e);
        }
        return succ;
    }

    public final String getReport() {
        String strReport = "";

        strReport = "[LMP_FEATURES_PAGE0]\n";
        strReport += "-2M Support= " + (Is2MSupport == true ? "Enabled" : "Disabled") + "\n";
        strReport += "-3M Support= " + (Is3MSupport == true ? "Enabled" : "Disabled") + "\n\n";

        strReport += "[A2DP_Profile_Feature]\n";
        strReport += "-AAC Support= " + (IsAACSupport == true ? "Enabled" : "Disabled") + "\n";
        strReport += "-SBC Support= " + (IsSBCSupport == true ? "Enabled" : "Disabled") + "\n";
        // Integer division by 1024, so any remainder is dropped.
        strReport += "-AAC Bit Rate= " + (AAC_bit_rate / 1024) + " kbps" + "\n";
        strReport += "-SBC Min bitpool= " + SBC_min_bit_pool + "\n";
        strReport += "-SBC Max bitpool= " + SBC_max_bit_pool + "\n\n";

        strReport += "[A2DP_Latency]" + "\n";
        strReport += "-Customized Latency= " + (IsCustomizedLatencyEnabled == false ? "Disabled" : "Enabled") + "\n";
        strReport += "-Normal Mode(ms)= " + A2dpSinkLatency + " ~ " + A2dpExtendedSinkLatency + "\n";
        strReport += "-Gaming Mode(ms)= " + A2dpGameModeSinkLatency + " ~ " + A2dpExtendedGameModeSinkLatency + "\n";

        return strReport;
    }


    /**
     * Unsigned 32-bit assembly with the lowest byte first; the last byte is widened to long before
     * the 24-bit shift so the result stays non-negative.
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
     * Zero-extends a byte into the range 0 to 255.
     */
    private short getShortValue(byte arg1) {
        short s = 0;
        s += (arg1 & 0x00ff);
        return s;
    }

}
