/*
 * Defines the callbacks for audio curation events. The default getSubscription ties every
 * implementer to CoreSubscription.AUDIO_CURATION, so an implementer writes only onInfo and
 * onError.
 */
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.ACInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

/**
 * Receives the events published under CoreSubscription.AUDIO_CURATION.
 */
public interface AudioCurationSubscriber extends Subscriber {

    @Override
    default Subscription getSubscription() {
        return CoreSubscription.AUDIO_CURATION;
    }

    /**
     * The value is a plain Object, so a handler checks or casts it according to the ACInfo item it
     * comes with.
     */
    void onInfo(ACInfo info, Object value);

    void onError(ACInfo info, Reason reason);
}
