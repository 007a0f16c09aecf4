/*
 * Sets an audio curation item on the plugin. It lets the value pick the item when infoOf
 * recognises it, and tells the listener NOT_SUPPORTED or completion.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.data.ACInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3AudioCurationPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/**
 * Sets an audio curation item; the value now in effect is published under AUDIO_CURATION.
 */
public class SetAudioCurationRequest extends PluginRequest<V3AudioCurationPlugin, Reason> {
    private final ACInfo info;
    /**
     * The value is passed on unchanged, whichever item ends up being chosen.
     */
    private final Object value;

    public SetAudioCurationRequest(RequestListener<Void, Void, Reason> listener, ACInfo info, Object value) {
        super(listener, QTILManager::getAudioCurationPlugin, Reason.NOT_SUPPORTED);
        this.info = info;
        this.value = value;
    }

    @Override
    protected void run(Context context, V3AudioCurationPlugin plugin) {
        // the value says what it sets: a gain may come under the feature-state key
        ACInfo target = V3AudioCurationPlugin.infoOf(value);
        // When infoOf finds no item for the value, the item given to the constructor is used
        // instead.
        plugin.set(target != null ? target : info, value);
    }
}
