/*
 * Sends user-set frequencies for an inclusive range of bands to the music processing plugin. The
 * constructors build the frequency array either by repeating one value across bandStart to
 * bandEnd, or by taking a caller-supplied array. run passes the range and the array to the plugin
 * together, then completes.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.MusicProcessingPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

public class SetUserBandFrequencyRequest extends Request<Void, Void, Void> {

    private final int bandStart;
    private final int bandEnd;
    private final int[] frequencies;

    public SetUserBandFrequencyRequest(final int band, final int frequency) {
        // A single band becomes the range band to band, which gives a one-element array.
        this(band, band, frequency);
    }

    public SetUserBandFrequencyRequest(final int bandStart, final int bandEnd,
            final int frequency) {
        super(null);
        this.bandStart = bandStart;
        this.bandEnd = bandEnd;
        // The range is inclusive, so bands 3 to 5 give 5 - 3 + 1 = 3 entries. A reversed range
        // such as 5 to 3 gives -1, which is clamped to 0, so an empty array is created instead of
        // a NegativeArraySizeException being thrown.
        int size = bandEnd - bandStart + 1;
        size = Math.max(size, 0);
        frequencies = new int[size];
        // Every band in the range gets the same frequency; for bands 3 to 5 with 1000, the array
        // is {1000, 1000, 1000}.
        for (int i = 0; i < size; i++) {
            frequencies[i] = frequency;
        }
    }

    /**
     * The array is stored by reference, and its length is not checked against bandEnd - bandStart
     * + 1.
     */
    public SetUserBandFrequencyRequest(final int bandStart, final int bandEnd,
            final int[] frequencies) {
        super(null);
        this.bandStart = bandStart;
        this.bandEnd = bandEnd;
        this.frequencies = frequencies;
    }

    @Override
    public void run(final Context context) {
        MusicProcessingPlugin musicProcessingPlugin =
                GaiaClientService.getQtilManager().getMusicProcessingPlugin();
        // Unlike the equalizer requests, a missing plugin is not treated as an error: nothing is
        // sent, but onComplete is still called.
        if (musicProcessingPlugin != null) {
            musicProcessingPlugin.setUserSetFrequencies(bandStart, bandEnd, frequencies);
        }
        onComplete(null);
    }

    @Override
    protected void onEnd() {
        // Nothing to do
    }
}
