/*
 * Defines the callbacks for ANC events. The default getSubscription ties every implementer to
 * CoreSubscription.ANC, so an implementer writes only the two handlers.
 */
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.ANCInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

/**
 * Receives the events published under CoreSubscription.ANC.
 */
public interface ANCSubscriber extends Subscriber {

    @Override
    default Subscription getSubscription() {
        return CoreSubscription.ANC;
    }

    /**
     * The value arrives as an Object, so the handler casts it to the type it expects for that
     * ANCInfo item.
     */
    void onANCInfo(ANCInfo info, Object value);

    void onANCError(ANCInfo info, Reason reason);
}
