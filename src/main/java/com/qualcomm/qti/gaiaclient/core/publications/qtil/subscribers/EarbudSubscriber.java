/*
 * Defines the callbacks for earbud events. The default getSubscription ties every implementer to
 * CoreSubscription.EARBUD, so an implementer writes only the info and error handlers.
 */
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.EarbudInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

/**
 * Receives the events published under CoreSubscription.EARBUD.
 */
public interface EarbudSubscriber extends Subscriber {

    @Override
    default Subscription getSubscription() {
        return CoreSubscription.EARBUD;
    }

    /**
     * Unlike the other info handlers here, this one also gets the mustRefreshData flag along with
     * the value.
     */
    void onInfo(EarbudInfo info, Object value, boolean mustRefreshData);

    void onError(EarbudInfo info, Reason reason);
}
