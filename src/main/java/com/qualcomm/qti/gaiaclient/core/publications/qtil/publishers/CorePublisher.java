/*
 * A generic publisher that holds its key in a field instead of needing one subclass per key.
 * publish hands the caller's callback to the base class, which forwards it only while the
 * publisher is registered.
 */
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;

import java.util.function.Consumer;

/**
 * Publisher of one core subscription key (connection, device information, ANC, ...): the owner
 * says which callback each event makes.
 */
public class CorePublisher<S extends Subscriber> extends Publisher<S> {

    private final Subscription subscription;

    public CorePublisher(Subscription subscription) {
        this.subscription = subscription;
    }

    @Override
    public Subscription getSubscription() {
        return subscription;
    }

    /**
     * The callback picks which subscriber method runs, and it is called once for each subscriber
     * of the key.
     */
    public void publish(Consumer<S> event) {
        forEachSubscriber(event);
    }
}
