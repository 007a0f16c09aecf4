/*
 * Enables or disables the charger connection notification through the legacy plugin, based on a
 * flag given at construction. Completion follows the register or cancel call, and a missing plugin
 * produces onError(null).
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.LegacyPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/**
 * Request used to set whether the subscription for charger connection plugin event is enabled.
 */
public class RegisterChargerConnectionRequest extends Request<Void, Void, Void> {

    /**
     * When true, run registers; when false, run cancels.
     */
    private boolean mEnabled;

    public RegisterChargerConnectionRequest(final boolean enabled) {
        super(null);
        mEnabled = enabled;
    }

    @Override
    public void run(final Context context) {
        LegacyPlugin legacyPlugin = GaiaClientService.getQtilManager().getLegacyPlugin();
        if (legacyPlugin != null) {
            // A single request performs only one of the two calls.
            if (mEnabled) {
                legacyPlugin.registerChargerConnectionNotification();
            } else {
                legacyPlugin.cancelChargerConnectionNotification();
            }
            onComplete(null);
        } else {
            // When the legacy plugin is unavailable, nothing is sent and an error is reported.
            onError(null);
        }
    }

    @Override
    protected void onEnd() {
        // Nothing to do
    }
}
