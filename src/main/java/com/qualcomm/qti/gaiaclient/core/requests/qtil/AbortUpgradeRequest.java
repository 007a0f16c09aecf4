/*
 * Runs abort on the upgrade plugin through PluginRequest. It has no listener and a null error, so
 * a missing plugin just ends the request.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3UpgradePlugin;

/**
 * Aborts the running upgrade.
 */
public class AbortUpgradeRequest extends PluginRequest<V3UpgradePlugin, Void> {

    public AbortUpgradeRequest() {
        super(null, QTILManager::getUpgradePlugin, null);
    }

    @Override
    protected void run(Context context, V3UpgradePlugin plugin) {
        plugin.abort();
    }
}
