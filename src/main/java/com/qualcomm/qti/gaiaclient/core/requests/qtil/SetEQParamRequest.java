/*
 * Sets one EQ parameter to a given value through the equalizer plugin. Both the parameter set and
 * the value are fixed at construction. The request completes after the call, or reports an error
 * when no equalizer plugin is available.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.EqualizerPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/**
 * Request to set a parameter to the EQ.
 */
public class SetEQParamRequest extends Request<Void, Void, Void> {

    /**
     * Identifies which EQ parameter is written; stored as given, without a null check.
     */
    private final EqualizerPlugin.EQParamSet param;
    /**
     * A double passed straight to setEQParam, with no bounds check here.
     */
    private final double value;

    public SetEQParamRequest(final EqualizerPlugin.EQParamSet param, final double value) {
        super(null);
        this.param = param;
        this.value = value;
    }

    @Override
    public void run(final Context context) {
        EqualizerPlugin eqPlugin = GaiaClientService.getQtilManager().getEqualizerPlugin();
        if (eqPlugin != null) {
            // One parameter is written per request, and completion follows immediately.
            eqPlugin.setEQParam(param, value);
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
