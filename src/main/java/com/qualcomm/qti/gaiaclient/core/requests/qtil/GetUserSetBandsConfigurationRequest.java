/*
 * Passes a band range to the music processing plugin's fetchUserSetBandsConfiguration and
 * completes at once, with no listener.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.MusicProcessingPlugin;

/**
 * Asks the device for the bands firstBand to lastBand of the user set.
 */
public class GetUserSetBandsConfigurationRequest extends PluginRequest<MusicProcessingPlugin, Reason> {
    private final int firstBand;
    private final int lastBand;

    /**
     * The bounds are stored and passed on as given, and this class checks neither their order nor
     * their range.
     */
    public GetUserSetBandsConfigurationRequest(int firstBand, int lastBand) {
        super(null, QTILManager::getMusicProcessingPlugin, Reason.NOT_SUPPORTED);
        this.firstBand = firstBand;
        this.lastBand = lastBand;
    }

    @Override
    protected void run(Context context, MusicProcessingPlugin plugin) {
        plugin.fetchUserSetBandsConfiguration(firstBand, lastBand);
    }
}
