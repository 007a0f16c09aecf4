/*
 * Turns the battery charged notification on or off through the legacy plugin, according to a flag
 * fixed at construction. The request completes after issuing the register or cancel call, and
 * fails when no legacy plugin is available.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.LegacyPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/**
 * Request used to set whether the subscription of battery charged plugin event is enabled.
 */
public class RegisterBatteryChargedRequest extends Request<Void, Void, Void> {

    /**
     * When true, run registers for the notification; when false, it cancels it. The field is only
     * assigned in the constructor.
     */
    private boolean mEnabled;

    public RegisterBatteryChargedRequest(final boolean enabled) {
        super(null);
        mEnabled = enabled;
    }

    @Override
    public void run(final Context context) {
        LegacyPlugin legacyPlugin = GaiaClientService.getQtilManager().getLegacyPlugin();
        if (legacyPlugin != null) {
            // Exactly one of register or cancel is called per run.
            if (mEnabled) {
                legacyPlugin.registerBatteryChargedNotification();
            } else {
                legacyPlugin.cancelBatteryChargedNotification();
            }
            onComplete(null);
        } else {
            // With no legacy plugin, neither call is made and an error is reported.
            onError(null);
        }
    }

    @Override
    protected void onEnd() {
        // Nothing to do
    }
}
