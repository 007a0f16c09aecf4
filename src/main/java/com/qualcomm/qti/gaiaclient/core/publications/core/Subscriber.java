/*
 * Each subscriber is stored and removed under the key it returns, so that key must stay the same.
 */
package com.qualcomm.qti.gaiaclient.core.publications.core;

/**
 * Receives the events of the publisher that has the same subscription key.
 */
public interface Subscriber {
    Subscription getSubscription();
}
