/*
 * Looks up the equalizer plugin and asks it for the bass boost state. It reports completion when
 * the plugin exists and an error when it does not.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.EqualizerPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/**
 * Send a {@link EqualizerPlugin#getBassBoost()} request.
 */
public class GetBassBoostRequest extends Request<Void, Void, Void> {

    public GetBassBoostRequest() {
        super(null);
    }

    @Override
    public void run(final Context context) {
        EqualizerPlugin eqPlugin = GaiaClientService.getQtilManager().getEqualizerPlugin();
        // A missing equalizer plugin ends the request with onError(null), and no query is issued.
        if (eqPlugin != null) {
            eqPlugin.getBassBoost();
            // The null result reflects that the request type carries no output.
            onComplete(null);
        } else {
            onError(null);
        }
    }

    @Override
    protected void onEnd() {
        // Nothing to do
    }
}
