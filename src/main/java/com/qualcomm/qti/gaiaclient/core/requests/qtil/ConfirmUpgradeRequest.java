/*
 * Passes the device's question and the chosen option to the upgrade plugin's confirm, and
 * PluginRequest completes the request at once.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3UpgradePlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeConfirmation;
import com.qualcomm.qti.libraries.upgrade.data.ConfirmationOptions;

/**
 * Answers a question the device asked during the upgrade.
 */
public class ConfirmUpgradeRequest extends PluginRequest<V3UpgradePlugin, Void> {
    private final UpgradeConfirmation confirmation;
    private final ConfirmationOptions option;

    public ConfirmUpgradeRequest(UpgradeConfirmation confirmation, ConfirmationOptions option, RequestListener<Void, Void, Void> listener) {
        // The error type is Void, so when there is no upgrade plugin the listener's onError
        // receives null.
        super(listener, QTILManager::getUpgradePlugin, null);
        this.confirmation = confirmation;
        this.option = option;
    }

    @Override
    protected void run(Context context, V3UpgradePlugin plugin) {
        // Both fields are passed on as given, and the plugin decides which options fit which
        // confirmation.
        plugin.confirm(confirmation, option);
    }
}
