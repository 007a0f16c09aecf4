/*
 * Carries one ANC or pass-through setting as plain fields. Apart from the getters and setters,
 * queryGain maps a UI filter ordinal to the matching gain field.
 */
package com.lorvevel.sdk.api.message;

/**
 * ANC / pass-through setting. filter is a UI_ANC_FILTER ordinal; gain is the gain of that filter
 * (ancGain for ANC filters, passthruGain for the pass-through ones); ancPassthruFilter is the
 * device's own filter index.
 */
public class LorvevelAncSettings {
    /**
     * Order matters because queryGain compares ordinals. OFF must stay first and ANC1 to ANC4 must
     * come before every pass-through value; a new value placed after ANC4 would get passthruGain.
     */
    public enum UI_ANC_FILTER {
        OFF, ANC1, ANC2, ANC3, ANC4, PassThrough1, PassThrough2, PassThrough3,
        HybridPassThrough1, HybridPassThrough2, HybridPassThrough3,
        VividPassThrough1, VividPassThrough2, VividPassThrough3
    }

    private int filter;
    /**
     * Not read by queryGain; it is set separately from ancGain and passthruGain.
     */
    private double gain;
    private int ancMode;
    private int syncMode;
    private boolean saveOrNot;
    private double ancGain;
    private double passthruGain;
    private int ancPassthruFilter;
    /**
     * Kept by reference; the setter does not copy the array.
     */
    private byte[] ancData;

    public int getFilter() { return filter; }
    public void setFilter(int filter) { this.filter = filter; }
    public double getGain() { return gain; }
    public void setGain(double gain) { this.gain = gain; }
    public int getAncMode() { return ancMode; }
    public void setAncMode(int ancMode) { this.ancMode = ancMode; }
    public int getSyncMode() { return syncMode; }
    public void setSyncMode(int syncMode) { this.syncMode = syncMode; }
    public boolean getSaveOrNot() { return saveOrNot; }
    public void setSaveOrNot(boolean saveOrNot) { this.saveOrNot = saveOrNot; }
    public double getAncGain() { return ancGain; }
    public void setAncGain(double ancGain) { this.ancGain = ancGain; }
    public double getPassthruGain() { return passthruGain; }
    public void setPassthruGain(double passthruGain) { this.passthruGain = passthruGain; }
    public int getAncPassthruFilter() { return ancPassthruFilter; }
    public void setAncPassthruFilter(int ancPassthruFilter) { this.ancPassthruFilter = ancPassthruFilter; }
    public byte[] getAncData() { return ancData; }
    public void setAncData(byte[] ancData) { this.ancData = ancData; }

    /** The gain that belongs to a UI filter: none when off, the ANC gain for ANC1-4, else the pass-through gain. */
    public double queryGain(int uiFilter) {
        // Example: 0 (OFF), and any negative value, give 0.
        if (uiFilter <= UI_ANC_FILTER.OFF.ordinal()) return 0;
        // Example: 3 (ANC3) gives ancGain.
        if (uiFilter <= UI_ANC_FILTER.ANC4.ordinal()) return ancGain;
        // Everything above ANC4 gives passthruGain, such as 5 (PassThrough1) or 12
        // (VividPassThrough2). Values past the last ordinal, such as 20, also give passthruGain,
        // since no upper bound is checked.
        return passthruGain;
    }
}
