/*
 * Fetches one MusicProcessingInfo item from the music processing plugin and, unlike most getters
 * here, tells a listener the caller supplies how the request ended.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.data.MusicProcessingInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.MusicProcessingPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/**
 * Asks the device for the available pre-sets or the selected set, published under MUSIC_PROCESSING.
 */
public class GetMusicProcessingInfoRequest extends PluginRequest<MusicProcessingPlugin, Reason> {
    private final MusicProcessingInfo info;

    public GetMusicProcessingInfoRequest(MusicProcessingInfo info, RequestListener<Void, Void, Reason> listener) {
        // The listener hears NOT_SUPPORTED when there is no music processing plugin, or hears
        // completion once fetch has been called.
        super(listener, QTILManager::getMusicProcessingPlugin, Reason.NOT_SUPPORTED);
        this.info = info;
    }

    @Override
    protected void run(Context context, MusicProcessingPlugin plugin) {
        plugin.fetch(info);
    }
}
