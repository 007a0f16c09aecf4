package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSet;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.MusicProcessingPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/**
 * Selects a pre-set of the equalizer.
 */
public class SetSelectedSetRequest extends Request<Void, Void, Reason> {
    private final PreSet preSet;

    public SetSelectedSetRequest(PreSet preSet) {
        super(null);
        this.preSet = preSet;
    }

    @Override
    public void run(Context context) {
        MusicProcessingPlugin plugin = GaiaClientService.getQtilManager().getMusicProcessingPlugin();
        if (plugin == null) {
            onError(Reason.NOT_SUPPORTED);
            return;
        }
        plugin.setSelectedSet(preSet);
        onComplete(null);
    }

    @Override
    protected void onEnd() {
        // nothing to release
    }
}
