/*
 * Queries the EQ control setting through the equalizer plugin. It completes with no result when
 * the plugin exists, and otherwise reports an error without sending anything.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.EqualizerPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/**
 * Request to get the EQ control.
 */
public class GetEQControlRequest extends Request<Void, Void, Void> {

    public GetEQControlRequest() {
        super(null);
    }

    @Override
    public void run(final Context context) {
        EqualizerPlugin eqPlugin = GaiaClientService.getQtilManager().getEqualizerPlugin();
        // A null plugin leads to onError(null) instead of the query.
        if (eqPlugin != null) {
            eqPlugin.getEQControl();
            // Completion is signalled directly after getEQControl returns.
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
