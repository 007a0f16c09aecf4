/*
 * Sends an EQ control value to the equalizer plugin. The value is chosen at construction. The
 * request completes after the call, or fails with an error when the plugin is missing.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.EqualizerPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/**
 * Request to set the EQ control.
 */
public class SetEQControlRequest extends Request<Void, Void, Void> {

    /**
     * Passed to setEQControl as given; no range check is made here.
     */
    private final int value;

    public SetEQControlRequest(final int value) {
        super(null);
        this.value = value;
    }

    @Override
    public void run(final Context context) {
        EqualizerPlugin eqPlugin = GaiaClientService.getQtilManager().getEqualizerPlugin();
        // Without an equalizer plugin the value is never sent.
        if (eqPlugin != null) {
            eqPlugin.setEQControl(value);
            // Completion follows the call straight away, with a null result.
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
