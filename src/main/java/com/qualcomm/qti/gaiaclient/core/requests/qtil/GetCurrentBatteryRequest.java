/*
 * Asks the legacy plugin for the current battery level. It completes after issuing the call, or
 * fails with onError(null) when no legacy plugin is available.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.LegacyPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

public class GetCurrentBatteryRequest extends Request<Void, Void, Void> {

    public GetCurrentBatteryRequest() {
        super(null);
    }

    @Override
    public void run(final Context context) {
        final LegacyPlugin legacyPlugin = GaiaClientService.getQtilManager().getLegacyPlugin();
        // The plugin is looked up on each run, so availability is checked when the request
        // executes.
        if (legacyPlugin != null) {
            legacyPlugin.getCurrentBattery();
            // Completion follows straight after the call, with a null result.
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
