/*
 * Holds one environment detection answer as decoded by LorvevelAncMgr: the level, the feed-forward
 * and feedback gains already divided by 100, and each earbud's raw stationary noise value. Fixed
 * once built.
 */
package com.lorvevel.libanc.model;

/** Environment detection result: level, feed-forward/feedback gains and each earbud's stationary noise. */
public class EnvironmentDetectionInfo {
    /**
     * Comes from a signed byte, so it ranges from -128 to 127.
     */
    private final int mLevel;
    private final double mFFGain;
    private final double mFBGain;
    private final short mAgentStationaryNoise;
    private final short mPartnerStationaryNoise;

    public EnvironmentDetectionInfo(int level, double ffGain, double fbGain, short agentNoise, short partnerNoise) {
        mLevel = level;
        mFFGain = ffGain;
        mFBGain = fbGain;
        mAgentStationaryNoise = agentNoise;
        mPartnerStationaryNoise = partnerNoise;
    }

    public int getLevel() { return mLevel; }
    public double getFFGain() { return mFFGain; }
    public double getFBGain() { return mFBGain; }
    public short getAgentStationaryNoise() { return mAgentStationaryNoise; }
    public short getPartnerStationaryNoise() { return mPartnerStationaryNoise; }
}
