package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.HandsetServiceInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3HandsetServicePlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/**
 * Sets a handset service item; the value now in effect is published under HANDSET_SERVICE.
 */
public class SetHandsetServiceRequest extends Request<Void, Void, Reason> {
    private final HandsetServiceInfo info;
    private final Object value;

    public SetHandsetServiceRequest(HandsetServiceInfo info, Object value) {
        super(null);
        this.info = info;
        this.value = value;
    }

    @Override
    public void run(Context context) {
        V3HandsetServicePlugin plugin = GaiaClientService.getQtilManager().getHandsetServicePlugin();
        if (plugin == null) {
            onError(Reason.NOT_SUPPORTED);
            return;
        }
        plugin.set(info, value);
        onComplete(null);
    }

    @Override
    protected void onEnd() {
        // nothing to release
    }
}
