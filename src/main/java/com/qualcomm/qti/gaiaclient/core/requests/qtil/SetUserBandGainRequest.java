package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.MusicProcessingPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/**
 * Sets the gain of one band of the user set.
 */
public class SetUserBandGainRequest extends Request<Void, Void, Reason> {
    private final int band;
    private final double gain;

    public SetUserBandGainRequest(int band, double gain) {
        super(null);
        this.band = band;
        this.gain = gain;
    }

    @Override
    public void run(Context context) {
        MusicProcessingPlugin plugin = GaiaClientService.getQtilManager().getMusicProcessingPlugin();
        if (plugin == null) {
            onError(Reason.NOT_SUPPORTED);
            return;
        }
        plugin.setUserSetGains(band, band, new double[]{gain});
        onComplete(null);
    }

    @Override
    protected void onEnd() {
        // nothing to release
    }
}
