/*
 * Fetches one EarbudInfo item from the earbud plugin. It has no listener, so a missing plugin
 * (NOT_SUPPORTED) reaches no caller and the request just ends.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.data.EarbudInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3EarbudPlugin;

/**
 * Asks the device for an earbud item, published under EARBUD.
 */
public class GetEarbudInformationRequest extends PluginRequest<V3EarbudPlugin, Reason> {
    private final EarbudInfo info;

    public GetEarbudInformationRequest(EarbudInfo info) {
        super(null, QTILManager::getEarbudPlugin, Reason.NOT_SUPPORTED);
        this.info = info;
    }

    @Override
    protected void run(Context context, V3EarbudPlugin plugin) {
        // Completion follows this call directly, before the item's value is known.
        plugin.fetch(info);
    }
}
