/*
 * Defines the callbacks for music processing events. The default getSubscription ties every
 * implementer to CoreSubscription.MUSIC_PROCESSING, so an implementer writes only the two
 * handlers.
 */
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.MusicProcessingInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

/**
 * Receives the events published under CoreSubscription.MUSIC_PROCESSING.
 */
public interface MusicProcessingSubscriber extends Subscriber {

    @Override
    default Subscription getSubscription() {
        return CoreSubscription.MUSIC_PROCESSING;
    }

    /**
     * The handlers are named for the equalizer, but they are keyed by MusicProcessingInfo items,
     * and the value comes as an Object.
     */
    void onEQInfo(MusicProcessingInfo info, Object value);

    void onEQError(MusicProcessingInfo info, Reason reason);
}
