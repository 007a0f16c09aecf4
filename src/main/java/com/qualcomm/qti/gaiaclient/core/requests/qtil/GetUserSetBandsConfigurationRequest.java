package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.MusicProcessingPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/**
 * Asks the device for the bands firstBand to lastBand of the user set.
 */
public class GetUserSetBandsConfigurationRequest extends Request<Void, Void, Reason> {
    private final int firstBand;
    private final int lastBand;

    public GetUserSetBandsConfigurationRequest(int firstBand, int lastBand) {
        super(null);
        this.firstBand = firstBand;
        this.lastBand = lastBand;
    }

    @Override
    public void run(Context context) {
        MusicProcessingPlugin plugin = GaiaClientService.getQtilManager().getMusicProcessingPlugin();
        if (plugin == null) {
            onError(Reason.NOT_SUPPORTED);
            return;
        }
        plugin.fetchUserSetBandsConfiguration(firstBand, lastBand);
        onComplete(null);
    }

    @Override
    protected void onEnd() {
        // nothing to release
    }
}
