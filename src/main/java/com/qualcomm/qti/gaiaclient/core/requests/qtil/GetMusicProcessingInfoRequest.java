package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.MusicProcessingInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.MusicProcessingPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/**
 * Asks the device for the available pre-sets or the selected set, published under MUSIC_PROCESSING.
 */
public class GetMusicProcessingInfoRequest extends Request<Void, Void, Reason> {
    private final MusicProcessingInfo info;

    public GetMusicProcessingInfoRequest(MusicProcessingInfo info, RequestListener<Void, Void, Reason> listener) {
        super(listener);
        this.info = info;
    }

    @Override
    public void run(Context context) {
        MusicProcessingPlugin plugin = GaiaClientService.getQtilManager().getMusicProcessingPlugin();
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
