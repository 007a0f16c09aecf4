package com.lorvevel.libpeq.model;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;

import java.util.ArrayList;
import java.util.List;

public class PeqUiExtDataStru {

    private int CategoryID, PayloadID, SampleRate;
    private short BandCount;
    private int MasterGain;

    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    public PeqUiExtDataStru() {
        CategoryID = -1;
        PayloadID = -1;
        SampleRate = -1;
        BandCount = -1;
        MasterGain = -1;
    }

    /**
     * Get the CategoryID
     *
     * @return result
     */
    public final int getCategoryID() {
        return this.CategoryID;
    }

    /**
     * Set the CategoryID
     *
     * @param categoryID - set the categoryID
     */

    public final void setCategoryID(int categoryID) {
        this.CategoryID = categoryID;
    }

    /**
     * Get the PayloadID
     *
     * @return result
     */
    public final int getPayloadID() {
        return this.PayloadID;
    }

    /**
     * Set the PayloadID
     *
     * @param payloadID - set the PayloadID
     */
    public final void setPayloadID(int payloadID) {
        this.PayloadID = payloadID;
    }

    /**
     * Get the SampleRate
     *
     * @return result
     */
    public final int getSampleRate() {
        return this.SampleRate;
    }

    /**
     * Set the SampleRate
     *
     * @param sampleRate - set the sampleRate
     */
    public final void setSampleRate(int sampleRate) {
        this.SampleRate = sampleRate;
    }

    /**
     * Get the BandCount
     *
     * @return result
     */
    public final short getBandCount() {
        return this.BandCount;
    }

    /**
     * Set the BandCount
     *
     * @param bandCount - set the bandCount
     */
    public final void setBandCount(short bandCount) {
        this.BandCount = bandCount;
    }

    /**
     * Get the MasterGain
     *
     * @return result
     */
    public final double getMasterGain() {
        return this.MasterGain / 100.0;
    }

    /**
     * Set the MasterGain
     *
     * @param gain - set the gain
     */
    public final void setMasterGain(double gain) {
        this.MasterGain = (int) (gain * 100.0);
    }

    public final byte[] getRaw() {
        List<Byte> result = new ArrayList<Byte>();
        for (byte b : Converter.intToByteArray(CategoryID))
            result.add(b);
        for (byte b : Converter.intToByteArray(PayloadID))
            result.add(b);
        for (byte b : Converter.intToByteArray(SampleRate))
            result.add(b);
        for (byte b : Converter.shortToBytes(BandCount))
            result.add(b);
        for (byte b : Converter.intToByteArray(MasterGain))
            result.add(b);

        byte[] rawData = new byte[result.size()];
        for (int i = 0; i < result.size(); i++) {
            rawData[i] = result.get(i);
        }
        return rawData;
    }

    public final String getPeqUiExtDataString() {
        String result = "";
        try {
            result = result + getCategoryID() + ", " +
                    "PayloadID: " + getPayloadID() + ", " +
                    "SampleRate: " + getSampleRate() + ", " +
                    "BandCount: " + getBandCount() + ", " +
                    "MasterGain: " + getMasterGain() + "\n";
        } catch (Exception e) {
            gLogger.e(e);
        }
        return result;
    }
}
