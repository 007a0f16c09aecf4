package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.ExSubscription;

/**
 * This interface represents subscriber with notifications from User Action plugin.
 */
public interface UserActionSubscriber extends Subscriber {

    /**
     * Called when a user action event is received.
     *
     * @param event the user action event id.
     */
    void onEvent(Integer event);

    /**
     * Called with the reason a user action request or event failed.
     */
    void onError(Reason reason);

    @Override
    default Subscription getSubscription() {
        // These subscribers are registered under the USER_ACTION key, not under a subscription of
        // their own.
        return ExSubscription.USER_ACTION;
    }
}
