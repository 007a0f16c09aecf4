/*
 * Passes one ANCInfo item and its value to the ANC plugin's set. The listener hears NOT_SUPPORTED
 * when that plugin is missing and hears completion right after the call otherwise.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.data.ANCInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3ANCPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/**
 * Sets an ANC item; the value now in effect is published under ANC.
 */
public class SetANCRequest extends PluginRequest<V3ANCPlugin, Reason> {
    private final ANCInfo info;
    /**
     * The value is held as an Object and passed on unchecked by this class.
     */
    private final Object value;

    public SetANCRequest(RequestListener<Void, Void, Reason> listener, ANCInfo info, Object value) {
        super(listener, QTILManager::getAncPlugin, Reason.NOT_SUPPORTED);
        this.info = info;
        this.value = value;
    }

    @Override
    protected void run(Context context, V3ANCPlugin plugin) {
        plugin.set(info, value);
    }
}
