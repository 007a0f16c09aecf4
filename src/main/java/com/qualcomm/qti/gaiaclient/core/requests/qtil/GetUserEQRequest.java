/*
 * Asks the equalizer plugin whether user EQ is enabled. It completes with no result after the
 * call, or fails with onError(null) when the plugin is missing.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.EqualizerPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/**
 * Send a {@link EqualizerPlugin#getUserEQ()} request.
 */
public class GetUserEQRequest extends Request<Void, Void, Void> {

    public GetUserEQRequest() {
        super(null);
    }

    @Override
    public void run(final Context context) {
        EqualizerPlugin eqPlugin = GaiaClientService.getQtilManager().getEqualizerPlugin();
        // The plugin is fetched when run executes, not when the request is built.
        if (eqPlugin != null) {
            eqPlugin.getUserEQ();
            // Completion comes right after getUserEQ returns.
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
