/*
 * Holds a single shared set of device settings (AAC and SBC codec parameters, ten A2DP latency
 * values and two feature flags) and renders them as a sectioned text report. Each parse method
 * fills only its own fields from a raw packet at fixed offsets, and the flags are set directly by
 * callers. getReport therefore reflects whatever mix of packets has been parsed so far, with 0 or
 * false for anything never received. Parse methods catch any exception, log it and return false
 * instead of throwing.
 */
package com.lorvevel.libmmi.model;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.constant.AACBitRate;
import com.lorvevel.libmmi.constant.AACType;
import com.lorvevel.libutils.Converter;

public class FieldTrialRelatedNV {
    LorvevelLogger gLogger;
    /**
     * Created eagerly when the class loads, so every getInst caller reads and writes the same
     * fields.
     */
    private static FieldTrialRelatedNV gSingletonInstance = new FieldTrialRelatedNV();

    boolean IsAACEnabled;
    boolean Is3MEnabled;
    short AAC_type; // u8
    long AAC_bit_rate; // u32
    short SBC_min_bit_pool;
    short SBC_max_bit_pool;
    int A2dpSinkLatency; //u16
    int A2dpExtendedSinkLatency; //u16
    int A2dpGameModeSinkLatency; //u16
    int A2dpExtendedGameModeSinkLatency; //u16
    int A2dpVendorCodecSinkLatency; //u16
    int A2dpExtendedVendorCodecSinkLatency; //u16
    int A2dpVendorCodecGameModeSinkLatency; //u16
    int A2dpExtendedVendorCodecGameModeSinkLatency; //u16
    int A2dpSpeakerLatency; //u16
    int A2dpExtendedSpeakerLatency; //u16

    /**
     * The constructor is private, so getInst is the only way to reach an instance.
     */
    private FieldTrialRelatedNV(){
        gLogger = LorvevelLogger.getInstance();
    }

    public static FieldTrialRelatedNV getInst() {
        return gSingletonInstance;
    }

    public final void setIsAACEnabled(boolean mIsAACEnabled) {
        IsAACEnabled = mIsAACEnabled;
    }
    /**
     * Reads the type from byte 8 and a little-endian bit rate from bytes 9..12, so the packet
     * needs at least 13 bytes. A packet of 9 to 12 bytes throws only after AAC_type has already
     * been overwritten, so the type changes while the bit rate stays at its old value.
     */
    public final boolean parseAACSettingPacket(byte[] packet) {
        try {
            AAC_type = getShortValue(packet[8]);
            AAC_bit_rate = getLongValue(packet[9], packet[10], packet[11], packet[12]);
            return true;
        } catch (Exception ex) {
            gLogger.e(ex);
            return false;
        }
    }
    /**
     * Needs at least 10 bytes. A 9-byte packet updates the minimum bit pool and then fails on the
     * maximum.
     */
    public final boolean parseSBCSettingPacket(byte[] packet) {
        try {
            SBC_min_bit_pool = getShortValue(packet[8]);
            SBC_max_bit_pool = getShortValue(packet[9]);
            return true;
        } catch (Exception ex) {
            gLogger.e(ex);
            return false;
        }
    }
    public final void setIs3MEnabled(boolean mIs3MEnabled) {
        Is3MEnabled = mIs3MEnabled;
    }
    /**
     * Ten 16-bit values sit in pairs at offsets 9..28, so the packet needs at least 29 bytes. The
     * fields are assigned in order, so a short packet leaves the earlier fields updated and the
     * later ones unchanged before false is returned.
     */
    public final boolean parseA2dpSinkLatencyPacket(byte[] packet) {
        try {
            A2dpSinkLatency = Converter.bytesToU16(packet[10], packet[9]);
            A2dpExtendedSinkLatency = Converter.bytesToU16(packet[12], packet[11]);
            A2dpGameModeSinkLatency = Converter.bytesToU16(packet[14], packet[13]);
            A2dpExtendedGameModeSinkLatency = Converter.bytesToU16(packet[16], packet[15]);
            A2dpVendorCodecSinkLatency = Converter.bytesToU16(packet[18], packet[17]);
            A2dpExtendedVendorCodecSinkLatency = Converter.bytesToU16(packet[20], packet[19]);
            A2dpVendorCodecGameModeSinkLatency = Converter.bytesToU16(packet[22], packet[21]);
            A2dpExtendedVendorCodecGameModeSinkLatency = Converter.bytesToU16(packet[24], packet[23]);
            A2dpSpeakerLatency = Converter.bytesToU16(packet[26], packet[25]);
            A2dpExtendedSpeakerLatency = Converter.bytesToU16(packet[28], packet[27]);
            return true;
        } catch (Exception ex) {
            gLogger.e(ex);
            return false;
        }
    }

    /**
     * Produces three bracketed sections separated by blank lines, each entry on its own "-Name=
     * value" line. The last line has no trailing newline.
     */
    public final String getReport() {
        String report = "";
        report += "[Basic]\n";
        report += "-AAC= ";
        // The flags print as Enabled or Disabled. Both are false until a setter runs.
        if (!IsAACEnabled) {
            report += "Disabled\n";
        } else {
            report += "Enabled\n";
        }

        report += "-3M= ";
        if (!Is3MEnabled) {
            report += "Disabled\n";
        } else {
            report += "Enabled\n";
        }

        report += "\n[AAC_SBC_Settings]\n";
        // The numeric AAC type and bit rate are turned into display names through the constant
        // lookups, rather than printed raw like the SBC bit pools.
        AACType aacTypeName = AACType.getAACType(AAC_type);
        report += "-AAC Type= " + aacTypeName.getName() + "\n";
        AACBitRate aacBitRateName = AACBitRate.getAACBitRate(AAC_bit_rate);
        report += "-AAC Bit Rate= " + aacBitRateName.getName() + "\n";
        report += "-SBC Min bitpool= " + SBC_min_bit_pool + "\n";
        report += "-SBC Max bitpool= " + SBC_max_bit_pool + "\n";

        report += "\n[A2DP_Latency]\n";
        // Each latency line prints a value and its extended counterpart joined by "~". For
        // example, 150 and 200 give "-Normal Mode(ms)= 150 ~ 200".
        report += "-Normal Mode(ms)= " + A2dpSinkLatency + " ~ " + A2dpExtendedSinkLatency + "\n";
        report += "-Gaming Mode(ms)= " + A2dpGameModeSinkLatency + " ~ " + A2dpExtendedGameModeSinkLatency + "\n";
        report += "-Vendor Normal Mode(ms)= " + A2dpVendorCodecSinkLatency + " ~ " + A2dpExtendedVendorCodecSinkLatency + "\n";
        report += "-Vendor Gaming Mode(ms)= " + A2dpVendorCodecGameModeSinkLatency + " ~ " + A2dpExtendedVendorCodecGameModeSinkLatency + "\n";
        report += "-Speaker Mode(ms)= " + A2dpSpeakerLatency + " ~ " + A2dpExtendedSpeakerLatency;

        return report;
    }

    /**
     * A little-endian 32-bit read, with each byte masked so that values up to 0xFFFFFFFF stay
     * positive in a long.
     */
    private long getLongValue(byte b1, byte b2, byte b3, byte b4) {
        long intValue = 0;
        intValue = intValue
                + (b1 & 0xFFL)
                + ((b2 & 0xFFL) << 8)
                + ((b3 & 0xFFL) << 16)
                + ((b4 & 0xFFL) << 24);

        return intValue;
    }
    /**
     * Widens one byte without sign to 0..255.
     */
    private short getShortValue(byte b) {
        return (short) (0 + (short)(b & 0xFF));
    }
}
