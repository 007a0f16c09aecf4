/*
 * Asks the legacy plugin, taken from the QTIL manager, to fetch the application version, then
 * reports completion with a null result. The request has no parameters, and its three type
 * arguments are all Void.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;
import android.util.Log;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.LegacyPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

public class GetAppVersionRequest extends Request<Void, Void, Void> {

    public GetAppVersionRequest() {
        super(null);
    }

    @Override
    public void run(final Context context) {
        LegacyPlugin legacyPlugin = GaiaClientService.getQtilManager().getLegacyPlugin();
        // With no legacy plugin the request only logs a warning and returns, so neither onComplete
        // nor onError is called.
        if (legacyPlugin == null) {
            Log.w("GetAppVersionRequest", "legacyPlugin is null");
            return;
        }
        legacyPlugin.fetchAppVersion();
        // Completion is reported as soon as fetchAppVersion returns.
        onComplete(null);
    }

    @Override
    protected void onEnd() {
        // Nothing to do
    }
}
