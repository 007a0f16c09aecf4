/*
 * Fetches every ANC item from the ANC plugin in one request, then completes.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.data.ANCInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3ANCPlugin;

/**
 * Asks the device for every ANC item.
 */
public class GetANCDataRequest extends PluginRequest<V3ANCPlugin, Reason> {

    public GetANCDataRequest() {
        super(null, QTILManager::getAncPlugin, Reason.NOT_SUPPORTED);
    }

    @Override
    protected void run(Context context, V3ANCPlugin plugin) {
        // There is one fetch per constant, in declaration order, and the request completes once
        // the last fetch is issued, not once the answers arrive.
        for (ANCInfo info : ANCInfo.values()) {
            plugin.fetch(info);
        }
    }
}
