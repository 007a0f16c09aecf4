/*
 * Defines the callbacks for handset service events. The default getSubscription ties every
 * implementer to CoreSubscription.HANDSET_SERVICE, so an implementer writes only onInfo and
 * onError.
 */
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.HandsetServiceInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

/**
 * Receives the events published under CoreSubscription.HANDSET_SERVICE.
 */
public interface HandsetServiceSubscriber extends Subscriber {

    @Override
    default Subscription getSubscription() {
        return CoreSubscription.HANDSET_SERVICE;
    }

    /**
     * This is where the values set by SetHandsetServiceRequest come back, typed as Object for the
     * handler to cast.
     */
    void onInfo(HandsetServiceInfo info, Object value);

    void onError(HandsetServiceInfo info, Reason reason);
}
