/*
 * Fetches an audio curation item from the plugin. It adds a one-byte feature argument when the
 * data names a feature and otherwise fetches the item alone.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.data.ACInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.ACFeature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.ACFeatureState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3AudioCurationPlugin;

/**
 * Asks the device for an audio curation item; a feature state is asked for the feature given as data (an ACFeature or an ACFeatureState).
 */
public class GetACInfoRequest extends PluginRequest<V3AudioCurationPlugin, Reason> {
    private final ACInfo info;
    private final Object data;

    public GetACInfoRequest(ACInfo info) {
        // With no data no feature can be found, so run calls fetch with the item alone.
        this(info, null);
    }

    public GetACInfoRequest(ACInfo info, Object data) {
        super(null, QTILManager::getAudioCurationPlugin, Reason.NOT_SUPPORTED);
        this.info = info;
        this.data = data;
    }

    @Override
    protected void run(Context context, V3AudioCurationPlugin plugin) {
        // An ACFeatureState gives its feature and an ACFeature is used as it is. Anything else,
        // null included, gives no feature.
        ACFeature feature = data instanceof ACFeatureState ? ((ACFeatureState) data).getFeature()
                : data instanceof ACFeature ? (ACFeature) data : null;
        if (feature != null) {
            // The argument is the feature's ordinal as one byte: for example, a feature with
            // ordinal 2 is passed as {2}.
            plugin.fetch(info, new byte[]{(byte) feature.ordinal()});
        } else {
            plugin.fetch(info);
        }
    }
}
