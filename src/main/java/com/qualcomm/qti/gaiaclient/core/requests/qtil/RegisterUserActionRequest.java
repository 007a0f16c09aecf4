/*
 * Registers for or cancels user action notifications through the legacy plugin, depending on a
 * flag set at construction. It completes after the chosen call, or fails with onError(null) when
 * no legacy plugin exists.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.LegacyPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/**
 * Request used to set whether the subscription of user action plugin event is enabled.
 */
public class RegisterUserActionRequest extends Request<Void, Void, Void> {

    /**
     * When true, run registers; when false, run cancels. The field is only assigned in the
     * constructor.
     */
    private boolean mEnabled;

    public RegisterUserActionRequest(final boolean enabled) {
        super(null);
        mEnabled = enabled;
    }

    @Override
    public void run(final Context context) {
        LegacyPlugin legacyPlugin = GaiaClientService.getQtilManager().getLegacyPlugin();
        if (legacyPlugin != null) {
            // Only one of register or cancel is issued per run.
            if (mEnabled) {
                legacyPlugin.registerUserActionNotification();
            } else {
                legacyPlugin.cancelUserActionNotification();
            }
            onComplete(null);
        } else {
            // A missing plugin stops the request before either call is made.
            onError(null);
        }
    }

    @Override
    protected void onEnd() {
        // Nothing to do
    }
}
