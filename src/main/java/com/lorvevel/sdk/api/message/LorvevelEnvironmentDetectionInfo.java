/*
 * Has no setters, so values fixed by the five-argument constructor never change. The no-argument
 * constructor yields an object whose fields stay at 0 and 0.0.
 */
package com.lorvevel.sdk.api.message;

/** Environment detection result: level, feed-forward/feedback gains and the stationary noise of each earbud. */
public class LorvevelEnvironmentDetectionInfo {
    private int level;
    /**
     * The two gains are doubles while the level and noise readings are ints; the constructor
     * stores each as given, without scaling.
     */
    private double ffGain;
    private double fbGain;
    private int agentStationaryNoise;
    private int partnerStationaryNoise;

    public LorvevelEnvironmentDetectionInfo() {
    }

    public LorvevelEnvironmentDetectionInfo(int level, double ffGain, double fbGain, int agentStationaryNoise, int partnerStationaryNoise) {
        this.level = level;
        this.ffGain = ffGain;
        this.fbGain = fbGain;
        this.agentStationaryNoise = agentStationaryNoise;
        this.partnerStationaryNoise = partnerStationaryNoise;
    }

    public int getLevel() {
        return level;
    }

    public double getFfGain() {
        return ffGain;
    }

    public double getFbGain() {
        return fbGain;
    }

    public int getAgentStationaryNoise() {
        return agentStationaryNoise;
    }

    public int getPartnerStationaryNoise() {
        return partnerStationaryNoise;
    }
}
