/*
 * Sets one band's gain through setUserSetGains, which takes a band range and an array of gains.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.MusicProcessingPlugin;

/**
 * Sets the gain of one band of the user set.
 */
public class SetUserBandGainRequest extends PluginRequest<MusicProcessingPlugin, Reason> {
    private final int band;
    private final double gain;

    public SetUserBandGainRequest(int band, double gain) {
        super(null, QTILManager::getMusicProcessingPlugin, Reason.NOT_SUPPORTED);
        this.band = band;
        this.gain = gain;
    }

    @Override
    protected void run(Context context, MusicProcessingPlugin plugin) {
        // This is a one-band range with a one-element array: for example, band 3 with gain 2.5
        // becomes setUserSetGains(3, 3, {2.5}).
        plugin.setUserSetGains(band, band, new double[]{gain});
    }
}
