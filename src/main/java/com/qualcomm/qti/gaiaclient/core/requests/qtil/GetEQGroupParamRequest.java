/*
 * Asks the equalizer plugin for several EQ parameters in one call. The list of parameter sets is
 * fixed at construction. Running the request hands that list to the plugin and completes, or
 * reports an error when no equalizer plugin is available.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.EqualizerPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

import java.util.List;

public class GetEQGroupParamRequest extends Request<Void, Void, Void> {

    /**
     * Holds a reference to the caller's list, not a copy, so changes the caller makes before run
     * are what get sent.
     */
    private final List<EqualizerPlugin.EQParamSet> paramList;

    /**
     * Create a new request to get multiple parameter of the EQ.
     *
     * @param paramList List of parameters.
     */
    public GetEQGroupParamRequest(final List<EqualizerPlugin.EQParamSet> paramList) {
        super(null);
        this.paramList = paramList;
    }

    @Override
    public void run(final Context context) {
        EqualizerPlugin eqPlugin = GaiaClientService.getQtilManager().getEqualizerPlugin();
        if (eqPlugin != null) {
            // The whole list goes to the plugin in a single call, and a null or empty list is
            // passed on unchecked.
            eqPlugin.getEQGroupParam(paramList);
            onComplete(null);
        } else {
            // Without an equalizer plugin the list is never used.
            onError(null);
        }
    }

    @Override
    protected void onEnd() {
        // Nothing to do
    }
}
