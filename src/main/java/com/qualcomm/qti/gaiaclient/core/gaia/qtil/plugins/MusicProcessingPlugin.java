/*
 * Requests for music processing: read the pre-sets or the selected set, select a pre-set, and read
 * or change the gains and frequencies of a range of user-set bands. Each band range is given by
 * its first and last band.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

import com.qualcomm.qti.gaiaclient.core.data.MusicProcessingInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSet;

/**
 * Music processing: pre-sets of the equalizer and the bands of the user set, published under
 * MUSIC_PROCESSING.
 */
public interface MusicProcessingPlugin {
    /**
     * Asks for AVAILABLE_PRE_SETS or SELECTED_SET.
     */
    void fetch(MusicProcessingInfo info);

    void setSelectedSet(PreSet preSet);

    void fetchUserSetBandsConfiguration(int firstBand, int lastBand);

    void setUserSetGains(int firstBand, int lastBand, double[] gains);

    void setUserSetFrequencies(int firstBand, int lastBand, int[] frequencies);
}
