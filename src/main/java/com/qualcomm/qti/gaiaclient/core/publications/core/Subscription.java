package com.qualcomm.qti.gaiaclient.core.publications.core;

/**
 * Key that joins a publisher to its subscribers.
 */
public interface Subscription {
}
