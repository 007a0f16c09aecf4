/*
 * Enables or disables user EQ through the equalizer plugin, using a flag fixed at construction. It
 * completes with no result after the call, or reports onError(null) when the plugin is
 * unavailable.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.EqualizerPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/**
 * Request to set whether User EQ is enabled.
 */
public class SetUserEQRequest extends Request<Void, Void, Void> {

    /**
     * The requested user EQ state, passed to setUserEQ unchanged.
     */
    private final boolean enable;

    public SetUserEQRequest(final boolean enable) {
        super(null);
        this.enable = enable;
    }

    @Override
    public void run(final Context context) {
        EqualizerPlugin eqPlugin = GaiaClientService.getQtilManager().getEqualizerPlugin();
        // The plugin is looked up at run time, and a null plugin skips the call.
        if (eqPlugin != null) {
            eqPlugin.setUserEQ(enable);
            // Completion is signalled directly after setUserEQ returns.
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
