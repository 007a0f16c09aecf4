package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.ANCInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3ANCPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/**
 * Sets an ANC item; the value now in effect is published under ANC.
 */
public class SetANCRequest extends Request<Void, Void, Reason> {
    private final ANCInfo info;
    private final Object value;

    public SetANCRequest(RequestListener<Void, Void, Reason> listener, ANCInfo info, Object value) {
        super(listener);
        this.info = info;
        this.value = value;
    }

    @Override
    public void run(Context context) {
        V3ANCPlugin plugin = GaiaClientService.getQtilManager().getAncPlugin();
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
