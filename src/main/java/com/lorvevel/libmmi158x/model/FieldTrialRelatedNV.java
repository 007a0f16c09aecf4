/*
 * Holds one shared set of values decoded from byte payloads: AAC and 3M on/off flags set directly,
 * the AAC type and bit rate, the SBC bitpool bounds and ten A2DP latency values. Each parse method
 * reads fixed offsets of its payload into fields. If the payload is too short or null, it logs the
 * exception and returns false. The single instance is created eagerly and handed to every caller,
 * so the latest set or parse wins. getReport renders whatever the fields hold at that moment, with
 * defaults of false and 0 for anything never set.
 */
package com.lorvevel.libmmi158x.model;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.constant.AACBitRate;
import com.lorvevel.libmmi.constant.AACType;
import com.lorvevel.libutils.Converter;

public class FieldTrialRelatedNV {

    private static FieldTrialRelatedNV gSingletonInstance = new FieldTrialRelatedNV();

    public static FieldTrialRelatedNV getInst() {
        return gSingletonInstance;
    }

    private FieldTrialRelatedNV() {
    }

    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    //AAC
    boolean IsAACEnabled;
    public final void setIsAACEnabled(boolean enabled){
        this.IsAACEnabled = enabled;
    }
    short AAC_type;
    long AAC_bit_rate;



    /**
     * Reads the unsigned byte at index 8 as the AAC type and the four bytes at indices 9 to 12,
     * least significant first, as the bit rate. A payload of 9 to 12 bytes throws after AAC_type
     * has already been overwritten, so a false result can still leave the type changed.
     */
    public final boolean parseAACSettingPacket(byte[] payload){

        boolean result;

        try {

            AAC_type = getShortValue(payload[8]);
            AAC_bit_rate = getLongValue(payload[9], payload[10], payload[11], payload[12]);

            result = true;

        } catch (Exception e) { gLogger.e(e); result = false; }


        return result;

    }


    //SBC
    short SBC_min_bit_pool;
    short SBC_max_bit_pool;


    /**
     * Both bitpool bytes go through getShortValue, so each ends up in the range 0 to 255.
     */
    public final boolean parseSBCSettingPacket(byte[] payload){

        boolean result;

        try {

            SBC_min_bit_pool = getShortValue(payload[8]);
            SBC_max_bit_pool = getShortValue(payload[9]);

            result = true;

        } catch (Exception e) { gLogger.e(e); result = false; }


        return result;

    }


    //3M
    boolean Is3MEnabled;
    public final void setIs3MEnabled(boolean enabled){
        this.Is3MEnabled = enabled;
    }



    //A2dp Latency
    int A2dpSinkLatency;
    int A2dpExtendedSinkLatency;
    int A2dpGameModeSinkLatency;
    int A2dpExtendedGameModeSinkLatency;
    int A2dpVendorCodecSinkLatency;
    int A2dpExtendedVendorCodecSinkLatency;
    int A2dpVendorCodecGameModeSinkLatency;
    int A2dpExtendedVendorCodecGameModeSinkLatency;
    int A2dpSpeakerLatency;
    int A2dpExtendedSpeakerLatency;

    /**
     * Ten 16-bit values come from consecutive byte pairs at indices 9 to 28, and each call passes
     * the higher index first. Fields are written in order, so a payload shorter than 29 bytes
     * leaves the earlier latencies updated and the rest unchanged when false is returned.
     */
    public final boolean parseA2dpSinkLatencyPacket(byte[] payload){

        boolean result;

        try {
            A2dpSinkLatency = Converter.bytesToU16(payload[10], payload[9]);
            A2dpExtendedSinkLatency = Converter.bytesToU16(payload[12], payload[11]);
            A2dpGameModeSinkLatency = Converter.bytesToU16(payload[14], payload[13]);
            A2dpExtendedGameModeSinkLatency = Converter.bytesToU16(payload[16], payload[15]);
            A2dpVendorCodecSinkLatency = Converter.bytesToU16(payload[18], payload[17]);
            A2dpExtendedVendorCodecSinkLatency = Converter.bytesToU16(payload[20], payload[19]);
            A2dpVendorCodecGameModeSinkLatency = Converter.bytesToU16(payload[22], payload[21]);
            A2dpExtendedVendorCodecGameModeSinkLatency = Converter.bytesToU16(payload[24], payload[23]);
            A2dpSpeakerLatency = Converter.bytesToU16(payload[26], payload[25]);
            A2dpExtendedSpeakerLatency = Converter.bytesToU16(payload[28], payload[27]);

            result = true;

        } catch (Exception e) { gLogger.e(e); result = false; }


        return result;

    }



    /**
     * Builds the text in three bracketed sections. The AAC lines map the stored numbers through
     * the AACType and AACBitRate lookups. Each latency line shows the base and extended value as a
     * range, e.g. 150 ~ 300. The last line has no trailing newline.
     */
    public final String getReport() {



        String report = "";

        report += "[Basic]" + "\n";
        report += "-AAC= " + (this.IsAACEnabled? "Enabled":"Disabled")+ "\n";
        report += "-3M= " + (this.Is3MEnabled? "Enabled":"Disabled")+ "\n";
        report += "\n";

        //[AAC/SBC_Settings]
        report += "[AAC_SBC_Settings]" + "\n";
        report += "-AAC Type= " + AACType.getAACType(AAC_type).getName() + "\n";
        report += "-AAC Bit Rate= " + AACBitRate.getAACBitRate(AAC_bit_rate).getName() + "\n";
        report += "-SBC Min bitpool= " + SBC_min_bit_pool + "\n";
        report += "-SBC Max bitpool= " + SBC_max_bit_pool + "\n";
        report += "\n";

        //[A2DP_Latency]
        report += "[A2DP_Latency]" + "\n";
        report += "-Normal Mode(ms)= " + A2dpSinkLatency + " ~ " + A2dpExtendedSinkLatency + "\n";
        report += "-Gaming Mode(ms)= " + A2dpGameModeSinkLatency + " ~ " + A2dpExtendedGameModeSinkLatency + "\n";
        report += "-Vendor Normal Mode(ms)= " + A2dpVendorCodecSinkLatency + " ~ " + A2dpExtendedVendorCodecSinkLatency + "\n";
        report += "-Vendor Gaming Mode(ms)= " + A2dpVendorCodecGameModeSinkLatency + " ~ " + A2dpExtendedVendorCodecGameModeSinkLatency + "\n";
        report += "-Speaker Mode(ms)= " + A2dpSpeakerLatency + " ~ " + A2dpExtendedSpeakerLatency;


        return report;
    }




    // ===========================================================
    // Methods
    // ===========================================================

    private long getLongValue(byte value1, byte value2, byte value3, byte value4) {
        // Combines four bytes least significant first, masking each with 0xFFL so a negative byte
        // adds 0 to 255. For example, bytes 00 7D 00 00 give 0x7D00 = 32000, and the result always
        // stays within 0 to 4294967295.
        long len = 0;
        len = len + (value1 & 0xFFL)
                + (((value2) & 0xFFL) << 8)
                + (((value3) & 0xFFL) << 16)
                + (((value4) & 0xFFL) << 24);
        return len;
    }

    /**
     * Masks with 0xFF so the byte is taken as unsigned: 0xFF yields 255, not -1.
     */
    private short getShortValue(byte value1) {
        short len = 0;
        len = (short) (len + (value1 & 0xFF));

        return len;
    }


}
