/*
 * Maps short codes 0 to 9 to sample-rate constants and each constant to its rate in Hz. valueOf
 * looks codes up in a table filled once from values() when the enum initializes.
 */
package com.lorvevel.libpeq.constant;

import java.util.HashMap;
import java.util.Map;

public enum Rate {
    R32((short) 0),
    R441((short) 1),
    R48((short) 2),
    R16((short) 3),
    R8((short) 4),
    R882((short) 5),
    R96((short) 6),
    R24((short) 7),
    R50((short) 8),
    R192((short) 9);

    private short value;
    /**
     * The codes are distinct, so each constant gets its own entry and none is overwritten.
     */
    private static Map<Short, Rate> sMap = new HashMap<>();

    Rate(short value) {
        this.value = value;
    }

    static {
        for (Rate rate : Rate.values()) {
            sMap.put(rate.value, rate);
        }
    }

    /**
     * Overloads the built-in valueOf(String). It returns null for any code outside 0 to 9:
     * valueOf((short) 5) gives R882, while valueOf((short) 10) gives null.
     */
    public static Rate valueOf(short value) {
        return sMap.get(value);
    }

    public short getValue() {
        return value;
    }

    public int getSampleRateValue() {
        switch (this) {
            case R32:
                return 32000;

            case R441:
                return 44100;

            case R48:
                return 48000;

            case R16:
                return 16000;

            case R8:
                return 8000;

            case R882:
                return 88200;

            case R96:
                return 96000;

            case R24:
                return 24000;

            case R50:
                return 50000;

            case R192:
                return 192000;
        }

        // Every constant returns inside the switch, so no constant reaches this line; Java still
        // requires a return after a switch with no default.
        return 0;
    }

}
