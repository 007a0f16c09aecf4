/*
 * Holds the battery level and charging flag of the left earbud, right earbud and case, decoded
 * from six bytes in that order.
 */
package com.galvozo.devicemanager.models;

/**
 * Battery state of the left earbud, the right earbud and the case. On the wire each side is two
 * bytes, level (0..100) then charging (1 = charging), in the order left, right, case.
 */
public class DevicePower {

    public static final int LENGTH = 6;

    private final Power leftSidePower;
    private final Power rightSidePower;
    private final Power casePower;

    public DevicePower(Power leftSidePower, Power rightSidePower, Power casePower) {
        this.leftSidePower = leftSidePower;
        this.rightSidePower = rightSidePower;
        this.casePower = casePower;
    }

    public static DevicePower fromBytes(byte[] data) {
        // The data must hold at least LENGTH bytes, or the array reads throw.
        return new DevicePower(Power.fromBytes(data, 0), Power.fromBytes(data, 2), Power.fromBytes(data, 4));
    }

    public Power getLeftSidePower() {
        return leftSidePower;
    }

    public Power getRightSidePower() {
        return rightSidePower;
    }

    public Power getCasePower() {
        return casePower;
    }

    public static class Power {

        private final int powerLevel;
        private final boolean charging;

        public Power(int powerLevel, boolean charging) {
            this.powerLevel = powerLevel;
            this.charging = charging;
        }

        static Power fromBytes(byte[] data, int offset) {
            // The level is read unsigned, so 0xC8 gives 200 rather than -56; charging is true only
            // for exactly 1, so [0x64, 0x01] means 100 and charging, while a flag of 2 reads as
            // not charging.
            return new Power(data[offset] & 0xFF, data[offset + 1] == 1);
        }

        public int getPowerLevel() {
            return powerLevel;
        }

        public boolean isCharging() {
            return charging;
        }
    }
}
