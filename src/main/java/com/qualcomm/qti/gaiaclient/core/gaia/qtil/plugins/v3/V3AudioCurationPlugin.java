/*
 * Converts the items of V3 feature 5 to and from values, and publishes results to audio curation
 * subscribers. The V3InfoPlugin base receives the feature number, the ACInfo type and the shared
 * publisher, and the overrides here supply the conversions and the publishing. infoOf lets a
 * caller with only a value find the item it sets. encode chooses its bytes by the value's class
 * and ignores the info argument. decode chooses by the item instead.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import com.qualcomm.qti.gaiaclient.core.data.ACInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.V3InfoPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.ACFeature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.ACFeatureState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.ACGain;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.ACMode;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.ACState;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.CorePublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.AudioCurationSubscriber;

/**
 * The V3 audio curation feature (feature 5). Items: the state of a feature [feature u8][state u8]
 * (asked for with [feature u8]), the mode [mode u8] and the leak-through gain [left u8][right u8].
 */
public class V3AudioCurationPlugin extends V3InfoPlugin<ACInfo> {
    public static final int FEATURE = 5;

    private final CorePublisher<AudioCurationSubscriber> publisher;

    public V3AudioCurationPlugin(GaiaSender sender) {
        this(sender, new CorePublisher<>(CoreSubscription.AUDIO_CURATION));
    }

    private V3AudioCurationPlugin(GaiaSender sender, CorePublisher<AudioCurationSubscriber> publisher) {
        super(FEATURE, sender, ACInfo.class, publisher);
        this.publisher = publisher;
    }

    /**
     * The item a value sets: a feature state, a mode or a gain, whichever key it is given with.
     */
    public static ACInfo infoOf(Object value) {
        // Only the value's class decides the item; any other type, or null, gives null.
        if (value instanceof ACFeatureState) {
            return ACInfo.AC_FEATURE_STATE;
        } else if (value instanceof ACMode) {
            return ACInfo.MODE;
        } else if (value instanceof ACGain) {
            return ACInfo.GAIN;
        }
        return null;
    }

    @Override
    protected byte[] encode(ACInfo info, Object value) {
        // A feature state with no state cannot be set, so it gives null, the same as an
        // unsupported value type.
        if (value instanceof ACFeatureState && ((ACFeatureState) value).getState() != null) {
            ACFeatureState state = (ACFeatureState) value;
            // ANC with ENABLED encodes as [0, 1]; DISABLED encodes as [0, 0].
            return new byte[]{(byte) state.getFeature().ordinal(), (byte) (state.getState() == ACState.ENABLED ? 1 : 0)};
        } else if (value instanceof ACMode) {
            return new byte[]{(byte) ((ACMode) value).getValue()};
        } else if (value instanceof ACGain) {
            // Each side keeps only its low byte, so a left gain of 300 is sent as 44.
            return new byte[]{(byte) ((ACGain) value).getLeft(), (byte) ((ACGain) value).getRight()};
        }
        return null;
    }

    @Override
    protected Object decode(ACInfo info, byte[] data) {
        switch (info) {
            case AC_FEATURE_STATE:
                // Needs two bytes and a feature index inside ACFeature. [0, 1] gives ANC ENABLED,
                // while [1, 1] gives null because only index 0 exists. Any state byte other than 1
                // reads as DISABLED.
                return data.length < 2 || (data[0] & 0xFF) >= ACFeature.values().length ? null
                        : new ACFeatureState(ACFeature.values()[data[0] & 0xFF], ACState.valueOf(data[1] == 1));
            case MODE:
                // An empty payload gives null; otherwise the first byte is the mode, 0..255.
                return data.length < 1 ? null : new ACMode(data[0] & 0xFF);
            default:
                // Any item other than feature state and mode decodes as left and right gains;
                // fewer than two bytes give null.
                return data.length < 2 ? null : new ACGain(data[0] & 0xFF, data[1] & 0xFF);
        }
    }

    @Override
    protected void publishInfo(ACInfo info, Object value, boolean notified) {
        publisher.publish(subscriber -> subscriber.onInfo(info, value));
    }

    @Override
    protected void publishError(ACInfo info, Reason reason) {
        publisher.publish(subscriber -> subscriber.onError(info, reason));
    }
}
