/*
 * Holds at most one PublicationManager, set by register and cleared by unregister, and forwards
 * its events together with its key.
 */
package com.qualcomm.qti.gaiaclient.core.publications.core;

import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;

import java.util.function.Consumer;

/**
 * Sends events to the subscribers of its key, through the PublicationManager it is registered
 * with; while it is not registered its events go nowhere.
 */
public abstract class Publisher<S extends Subscriber> {

    private PublicationManager manager;

    public abstract Subscription getSubscription();

    public void setManager(PublicationManager manager) {
        this.manager = manager;
    }

    protected void forEachSubscriber(Consumer<S> action) {
        // The field is read once into a local, so an unregister on another thread between the
        // check and the call cannot cause a null dereference.
        PublicationManager current = manager;
        if (current != null) {
            current.publish(getSubscription(), action);
        }
    }
}
