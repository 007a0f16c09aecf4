package com.lorvevel.libha.model;

import android.util.Log;

/**
 * Derives one level and a per-band gain set from thresholds and losses; both are fixed once the
 * constructor returns.
 */
public class HaLevelGainCalculator {

    private static final String TAG = HaLevelGainCalculator.class.getSimpleName();

    private int[] _gains;
    private int _level;

    /**
     * Calculates the level and specialized gains based on provided thresholds and losses.
     *
     * @param thrs  An array of integers representing thresholds.
     * @param losses An array of integers representing losses.
     */
    public HaLevelGainCalculator(int[] thrs, int[] losses) {
        // Convert threshold to SPL and calculate the average loss
        float[] spl = new float[thrs.length];
        for (int i = 0; i < spl.length; i++) {
            // Linear threshold-to-SPL mapping; for example, a threshold of 20 gives
            // 1.5454*20+17.634, about 48.5.
            spl[i] = 1.5454F * thrs[i] + 17.634F;
        }

        // Averages only indices 2 to 5, so losses needs at least six entries or this throws
        // ArrayIndexOutOfBoundsException.
        float lossAvg = (losses[2] + losses[3] + losses[4] + losses[5]) / 4F;

        Log.d(TAG, "LOSSAVG=" + lossAvg);

        // Determine the level based on lossAvg and SPL
        _level = getLevel(spl, lossAvg);

        Log.d(TAG, "level=" + _level);

        // Calculate gains based on SPL, level, and losses
        _gains = eq_gains(spl, _level, losses);
    }

    /**
     * Returns the calculated level.
     *
     * @return The level of the calculation.
     */
    public final int getLevel() { return _level; }

    /**
     * Returns the calculated gains.
     *
     * @return An array of doubles representing the gains.
     */
    public final double[] getGains() {
        double[] gains = new double[_gains.length];
        for (int i = 0; i < _gains.length; i++) {
            // Returns a fresh widened copy, so callers cannot alter the stored int gains.
            gains[i] = _gains[i];
        }
        return gains;
    }

    /**
     * Determines the level based on the provided SPL and lossAvg.
     *
     * @param spl     An array of floats representing SPL values.
     * @param lossAvg The average loss.
     * @return The calculated level.
     */
    private int getLevel(float[] spl, float lossAvg) {
        // Assumes spl is ascending and has at least one entry; an empty thrs array throws here.
        if (lossAvg < spl[0]) return 0;

        for (int i = 0; i < spl.length - 1; i++) {
            // Bounds are strict, so a lossAvg exactly equal to an spl value matches no interval
            // and falls through to the last level.
            if (lossAvg > spl[i] && lossAvg < spl[i + 1]) return i + 1;
        }

        // Any value at or above the top, or sitting on a boundary, lands on the highest level.
        return spl.length - 1;
    }

    /**
     * Calculates specialized gains based on SPL, level, and losses.
     *
     * @param spl    An array of floats representing SPL values.
     * @param level  The calculated level.
     * @param losses An array of integers representing losses.
     * @return An array of integers representing the calculated gains.
     */
    private int[] eq_gains(float[] spl, int level, int[] losses) {
        // The SPL of the chosen level, rounded to an int, is the reference every loss is measured
        // against.
        int da = Math.round(spl[level]);

        System.out.println("DA=" + da);

        int[] gain = new int[losses.length];

        // An empty losses array leaves this at MIN_VALUE, which skips scaling and returns an empty
        // gain array.
        int max_abs_gain = Integer.MIN_VALUE;

        for (int i = 0; i < gain.length; i++) {
            gain[i] = losses[i] - da;

            int abs = Math.abs(gain[i]);

            if (abs > max_abs_gain) {
                max_abs_gain = abs;
            }
        }

        System.out.println("max_abs_gain=" + max_abs_gain);

        if (max_abs_gain > 10) {
            // Scales every gain proportionally so the largest magnitude becomes 10; for example,
            // gains of -20 and 5 become -10 and 3 (2.5 rounds up).
            float scale = 10F / max_abs_gain;

            for (int i = 0; i < gain.length; i++) {
                gain[i] = Math.round(gain[i] * scale);
            }
        }

        Log.d(TAG, "gain=" + toStr(gain));

        return gain;
    }

    /**
     * Converts an array of integers to a string representation.
     *
     * @param array The array of integers to be converted.
     * @return The string representation of the integer array.
     */
    private static String toStr(int[] array) {
        StringBuilder sb = new StringBuilder();

        for (int item : array) {
            if (sb.length() > 0) {
                sb.append(",");
            }

            sb.append(item);
        }

        return sb.toString();
    }

}
