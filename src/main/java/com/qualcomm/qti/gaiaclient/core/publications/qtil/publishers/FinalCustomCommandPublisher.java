/*
 * Publishes custom-command responses and device info. Unlike the other publishers here, it uses
 * FinalCustomCommandSubscriber's own FinalCustomCommandSubscription.INSTANCE as its key rather
 * than an ExSubscription value.
 */
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.FinalCustomCommandSubscriber;

public final class FinalCustomCommandPublisher extends Publisher<FinalCustomCommandSubscriber> {
    @Override
    public Subscription getSubscription() {
        return FinalCustomCommandSubscriber.FinalCustomCommandSubscription.INSTANCE;
    }

    public void publish(FinalCustomCommandSubscriber.Response response) {
        forEachSubscriber(sub -> sub.onResponse(response));
    }

    public void publishUpdateDeviceInfo(byte[] deviceInfo) {
        // The same byte array reference goes to each subscriber call, with no copy made.
        forEachSubscriber(sub -> sub.onDeviceInfo(deviceInfo));
    }
}
