package com.lorvevel.libNativeHa;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the hearing-aid native library (a JNI .so that is not available): the same static
 * calls, computed in Java. Gains are moved between frequency grids by linear interpolation over
 * log frequency (the 50-point grid is 0, 250, ... 12250 Hz) and clamped to the context's bounds;
 * the hearing-test table prescribes half of each hearing loss as gain.
 */
public final class NativeHa {
    private static final Map<Integer, double[][]> sContexts = new HashMap<>();
    private static int[] sTestFreqs = new int[0];
    private static double[] sTestGains = new double[0];

    private NativeHa() {
    }

    /** Context: coarse frequencies, hearing-test frequencies and the gain bounds. */
    public static synchronized boolean initial(int ctx, int[] coarse, int nCoarse, int[] test, int nTest, int min, int max) {
        if (coarse == null || test == null || coarse.length < nCoarse || test.length < nTest || min > max) return false;
        double[] c = new double[nCoarse];
        double[] t = new double[nTest];
        for (int i = 0; i < nCoarse; i++) c[i] = coarse[i];
        for (int i = 0; i < nTest; i++) t[i] = test[i];
        sContexts.put(ctx, new double[][]{c, t, {min, max}});
        return true;
    }

    public static synchronized void destroy(int ctx) {
        sContexts.remove(ctx);
    }

    private static double[] grid50() {
        double[] g = new double[50];
        for (int i = 0; i < 50; i++) g[i] = i * 250;
        return g;
    }

    /** Value at f from points (xs, ys), linear in log frequency, held flat outside the points. */
    static double interpolate(double[] xs, double[] ys, double f) {
        if (f <= xs[0]) return ys[0];
        for (int i = 1; i < xs.length; i++) {
            if (f <= xs[i]) {
                double a = Math.log(Math.max(xs[i - 1], 1)), b = Math.log(Math.max(xs[i], 1)), x = Math.log(Math.max(f, 1));
                return b == a ? ys[i] : ys[i - 1] + (ys[i] - ys[i - 1]) * (x - a) / (b - a);
            }
        }
        return ys[ys.length - 1];
    }

    private static int convert(int ctx, double[] in, int nIn, boolean fromCoarse, int[] out, int nOut) {
        double[][] c = sContexts.get(ctx);
        if (c == null || in.length < nIn || out.length < nOut) return -1;
        double[] xs = fromCoarse ? c[0] : c[1];
        if (xs.length != nIn) return -2;
        double[] g = grid50();
        for (int i = 0; i < nOut && i < g.length; i++) {
            out[i] = (int) Math.round(Math.max(c[2][0], Math.min(c[2][1], interpolate(xs, in, g[i]))));
        }
        return 0;
    }

    public static synchronized int convertGain7to50(int ctx, double[] in7, int n7, int[] out50, int n50) {
        return convert(ctx, in7, n7, false, out50, n50);
    }

    public static synchronized int convertGain16to50(int ctx, double[] in16, int n16, int[] out50, int n50) {
        return convert(ctx, in16, n16, true, out50, n50);
    }

    public static synchronized int convertGain50to16(int ctx, int[] in50, int n50, double[] out16, int n16) {
        double[][] c = sContexts.get(ctx);
        if (c == null || in50.length < n50 || out16.length < n16 || c[0].length < n16) return -1;
        double[] ys = new double[n50];
        for (int i = 0; i < n50; i++) ys[i] = in50[i];
        double[] g = grid50();
        for (int i = 0; i < n16; i++) out16[i] = interpolate(java.util.Arrays.copyOf(g, n50), ys, c[0][i]);
        return 0;
    }

    /** Keeps the hearing test (frequencies and hearing loss in dB); the table has one level and one band per frequency. */
    public static synchronized boolean setHearingTestAudiogram(int[] freqs, int n, double[] loss, int[] numLevels, int[] numBands) {
        if (freqs == null || loss == null || n <= 0 || freqs.length < n || loss.length < n) return false;
        sTestFreqs = java.util.Arrays.copyOf(freqs, n);
        sTestGains = new double[n];
        for (int i = 0; i < n; i++) sTestGains[i] = Math.max(0, loss[i]) / 2;
        numLevels[0] = n;
        numBands[0] = n;
        return true;
    }

    public static synchronized boolean getHearingTestHLCTable(int[] level, int nLevel, int[] band, int nBand) {
        if (sTestFreqs.length == 0 || nLevel < sTestFreqs.length || nBand < sTestFreqs.length) return false;
        for (int i = 0; i < sTestFreqs.length; i++) {
            level[i] = (int) Math.round(sTestGains[i]);
            band[i] = sTestFreqs[i];
        }
        return true;
    }

    /** Spreads the per-band gains over the 560-entry NV table (linear steps from 0 Hz to the last band). */
    public static synchronized boolean convertToSettingHLCTable(int[] level, int n, int[] band, int[] out) {
        if (n <= 0 || out == null || out.length < 560 || band.length < n) return false;
        double[] xs = new double[n];
        double[] ys = new double[n];
        for (int i = 0; i < n; i++) {
            xs[i] = band[i];
            ys[i] = level[i];
        }
        for (int i = 0; i < 560; i++) out[i] = (int) Math.round(interpolate(xs, ys, xs[n - 1] * i / 559.0));
        return true;
    }
}
