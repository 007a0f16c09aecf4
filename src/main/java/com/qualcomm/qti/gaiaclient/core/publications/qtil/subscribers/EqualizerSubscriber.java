/*
 * Declares the equalizer callbacks, keyed by default to EQUALIZER, the same key EqualizerPublisher
 * uses.
 */
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.EqualizerInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.ExSubscription;

public interface EqualizerSubscriber extends Subscriber {
    void onEqualizerError(EqualizerInfo event, Reason reason);

    /**
     * The runtime type of value depends on info, so implementations must check the key before
     * casting.
     */
    void onEqualizerInfo(EqualizerInfo info, Object value);

    void onEqualizerUpdate(EqualizerInfo info);

    @Override
    default Subscription getSubscription() {
        return ExSubscription.EQUALIZER;
    }
}
