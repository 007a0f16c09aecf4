package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;
import android.util.Pair;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.EqualizerPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

import java.util.List;

/**
 * Request to set multiple parameters to the EQ.
 */
public class SetEQGroupParamRequest extends Request<Void, Void, Void> {

    /**
     * Each pair links a parameter to the value to set; the list reference is kept as given, not
     * copied.
     */
    private final List<Pair<EqualizerPlugin.EQParamSet, Double>> paramList;

    /**
     * Create a new request to set multiple parameters of the EQ.
     *
     * @param paramList List of parameters.
     */
    public SetEQGroupParamRequest(final List<Pair<EqualizerPlugin.EQParamSet, Double>> paramList) {
        super(null);
        this.paramList = paramList;
    }

    @Override
    public void run(final Context context) {
        EqualizerPlugin eqPlugin = GaiaClientService.getQtilManager().getEqualizerPlugin();
        if (eqPlugin != null) {
            // All pairs go to the plugin in a single call; completion does not wait for any device
            // reply.
            eqPlugin.setEQGroupParam(paramList);
            onComplete(null);
        } else {
            // No parameters are sent when the plugin is missing.
            onError(null);
        }
    }

    @Override
    protected void onEnd() {
        // Nothing to do
    }
}
