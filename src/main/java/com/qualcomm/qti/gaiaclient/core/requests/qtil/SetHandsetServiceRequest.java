/*
 * Sets one HandsetServiceInfo item on the handset service plugin. It has no listener, so neither
 * completion nor NOT_SUPPORTED reaches the caller.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.data.HandsetServiceInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3HandsetServicePlugin;

/**
 * Sets a handset service item; the value now in effect is published under HANDSET_SERVICE.
 */
public class SetHandsetServiceRequest extends PluginRequest<V3HandsetServicePlugin, Reason> {
    private final HandsetServiceInfo info;
    private final Object value;

    public SetHandsetServiceRequest(HandsetServiceInfo info, Object value) {
        super(null, QTILManager::getHandsetServicePlugin, Reason.NOT_SUPPORTED);
        this.info = info;
        this.value = value;
    }

    @Override
    protected void run(Context context, V3HandsetServicePlugin plugin) {
        // The value goes through as an Object, unchecked here, and completion follows this call at
        // once.
        plugin.set(info, value);
    }
}
