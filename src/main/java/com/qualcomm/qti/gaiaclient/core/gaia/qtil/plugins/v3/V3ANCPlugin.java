/*
 * Converts the one-byte items of V3 feature 2 to and from values, and publishes results to ANC
 * subscribers. The V3InfoPlugin base is given the feature number, the ANCInfo type and the same
 * publisher. The overrides here supply the encoding, the decoding and the publishing of values and
 * errors.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import com.qualcomm.qti.gaiaclient.core.data.ANCInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.V3InfoPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.ANCState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.Gain;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.CorePublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.ANCSubscriber;

/**
 * The V3 ANC feature (feature 2). Each item is one byte: the state (1 enabled, 0 disabled), the
 * mode number and the leak-through gain.
 */
public class V3ANCPlugin extends V3InfoPlugin<ANCInfo> {
    public static final int FEATURE = 2;

    private final CorePublisher<ANCSubscriber> publisher;

    public V3ANCPlugin(GaiaSender sender) {
        this(sender, new CorePublisher<>(CoreSubscription.ANC));
    }

    /**
     * This private constructor lets one publisher instance go to the base class and also stay in a
     * field for the publish methods.
     */
    private V3ANCPlugin(GaiaSender sender, CorePublisher<ANCSubscriber> publisher) {
        super(FEATURE, sender, ANCInfo.class, publisher);
        this.publisher = publisher;
    }

    @Override
    protected byte[] encode(ANCInfo info, Object value) {
        // A value whose type does not fit the item gives null; for example, an Integer passed for
        // ANC_STATE gives null.
        if (info == ANCInfo.ANC_STATE && value instanceof ANCState) {
            return new byte[]{(byte) (value == ANCState.ENABLE ? 1 : 0)};
        } else if (info == ANCInfo.ANC_MODE && value instanceof Integer) {
            // Only the low 8 bits of the mode are kept, so 257 is sent as 1.
            return new byte[]{((Integer) value).byteValue()};
        } else if (info == ANCInfo.LEAKTHROUGH_GAIN && value instanceof Gain) {
            return new byte[]{(byte) ((Gain) value).getValue()};
        }
        return null;
    }

    @Override
    protected Object decode(ANCInfo info, byte[] data) {
        // An empty payload gives null for every item.
        if (data.length < 1) {
            return null;
        }
        int value = data[0] & 0xFF;
        switch (info) {
            case ANC_STATE:
                // Only 1 reads as enabled; 0, 2 and every other byte read as DISABLE.
                return value == 1 ? ANCState.ENABLE : ANCState.DISABLE;
            case ANC_MODE:
                return value;
            // Any item other than state and mode decodes as a Gain of 0..255.
            default:
                return new Gain(value);
        }
    }

    @Override
    protected void publishInfo(ANCInfo info, Object value, boolean notified) {
        publisher.publish(subscriber -> subscriber.onANCInfo(info, value));
    }

    @Override
    protected void publishError(ANCInfo info, Reason reason) {
        publisher.publish(subscriber -> subscriber.onANCError(info, reason));
    }
}
