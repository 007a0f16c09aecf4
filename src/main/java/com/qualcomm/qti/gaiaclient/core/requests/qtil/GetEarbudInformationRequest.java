package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.EarbudInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3EarbudPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/**
 * Asks the device for an earbud item, published under EARBUD.
 */
public class GetEarbudInformationRequest extends Request<Void, Void, Reason> {
    private final EarbudInfo info;

    public GetEarbudInformationRequest(EarbudInfo info) {
        super(null);
        this.info = info;
    }

    @Override
    public void run(Context context) {
        V3EarbudPlugin plugin = GaiaClientService.getQtilManager().getEarbudPlugin();
        if (plugin == null) {
            onError(Reason.NOT_SUPPORTED);
            return;
        }
        plugin.fetch(info);
        onComplete(null);
    }

    @Override
    protected void onEnd() {
        // nothing to release
    }
}
