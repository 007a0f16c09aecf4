/*
 * Gives one PreSet to the music processing plugin's setSelectedSet and completes right after.
 * There is no listener, so a missing plugin is not reported.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSet;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.MusicProcessingPlugin;

/**
 * Selects a pre-set of the equalizer.
 */
public class SetSelectedSetRequest extends PluginRequest<MusicProcessingPlugin, Reason> {
    private final PreSet preSet;

    /**
     * The PreSet is kept as given and is passed on only when the request runs.
     */
    public SetSelectedSetRequest(PreSet preSet) {
        super(null, QTILManager::getMusicProcessingPlugin, Reason.NOT_SUPPORTED);
        this.preSet = preSet;
    }

    @Override
    protected void run(Context context, MusicProcessingPlugin plugin) {
        plugin.setSelectedSet(preSet);
    }
}
