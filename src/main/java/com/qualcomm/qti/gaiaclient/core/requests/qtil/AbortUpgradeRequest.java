package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3UpgradePlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/**
 * Aborts the running upgrade.
 */
public class AbortUpgradeRequest extends Request<Void, Void, Void> {

    public AbortUpgradeRequest() {
        super(null);
    }

    @Override
    public void run(Context context) {
        V3UpgradePlugin plugin = GaiaClientService.getQtilManager().getUpgradePlugin();
        if (plugin == null) {
            onError(null);
            return;
        }
        plugin.abort();
        onComplete(null);
    }

    @Override
    protected void onEnd() {
        // nothing to release
    }
}
