/*
 * Publishes user-action events and errors under ExSubscription.USER_ACTION, wrapping each
 * UserActionSubscriber callback in a lambda passed to forEachSubscriber.
 */
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.ExSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.UserActionSubscriber;

public class UserActionPublisher extends Publisher<UserActionSubscriber> {
    @Override
    public Subscription getSubscription() {
        return ExSubscription.USER_ACTION;
    }

    public void publishEvent(Integer event) {
        // The boxed event is passed on exactly as received.
        forEachSubscriber(sub -> sub.onEvent(event));
    }

    public void publishError(Reason reason) {
        forEachSubscriber(sub -> sub.onError(reason));
    }
}
