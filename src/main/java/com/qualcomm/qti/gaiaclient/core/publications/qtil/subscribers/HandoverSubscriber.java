/*
 * Defines the callback for handover. The default getSubscription ties every implementer to
 * CoreSubscription.HANDOVER, and its only event is onHandoverStart with the HandoverInformation.
 */
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.HandoverInformation;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

/**
 * Receives the events published under CoreSubscription.HANDOVER.
 */
public interface HandoverSubscriber extends Subscriber {

    @Override
    default Subscription getSubscription() {
        return CoreSubscription.HANDOVER;
    }

    /**
     * Unlike the other subscribers here, this one has no error handler to pair with it.
     */
    void onHandoverStart(HandoverInformation information);
}
