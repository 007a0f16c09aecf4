package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.ANCInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3ANCPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/**
 * Asks the device for every ANC item.
 */
public class GetANCDataRequest extends Request<Void, Void, Reason> {

    public GetANCDataRequest() {
        super(null);
    }

    @Override
    public void run(Context context) {
        V3ANCPlugin plugin = GaiaClientService.getQtilManager().getAncPlugin();
        if (plugin == null) {
            onError(Reason.NOT_SUPPORTED);
            return;
        }
        for (ANCInfo info : ANCInfo.values()) {
            plugin.fetch(info);
        }
        onComplete(null);
    }

    @Override
    protected void onEnd() {
        // nothing to release
    }
}
