/*
 * Asks the equalizer plugin for one EQ parameter chosen at construction. It completes with a null
 * result after the call, or reports an error when the plugin is unavailable.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.EqualizerPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

public class GetEQParamRequest extends Request<Void, Void, Void> {

    /**
     * The parameter set to query, stored as given, so a null value reaches the plugin unchecked.
     */
    private final EqualizerPlugin.EQParamSet param;

    /**
     * Create a new request to get a parameter of the EQ.
     *
     * @param param {@link EqualizerPlugin.EQParamSet}
     */
    public GetEQParamRequest(final EqualizerPlugin.EQParamSet param) {
        super(null);
        this.param = param;
    }

    @Override
    public void run(final Context context) {
        EqualizerPlugin eqPlugin = GaiaClientService.getQtilManager().getEqualizerPlugin();
        if (eqPlugin != null) {
            // A single parameter is sent, and completion follows immediately.
            eqPlugin.getEQParam(param);
            onComplete(null);
        } else {
            // A missing equalizer plugin means nothing is sent.
            onError(null);
        }
    }

    @Override
    protected void onEnd() {
        // Nothing to do
    }
}
