package com.qualcomm.qti.gaiaclient.core.publications.qtil;

import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;

/**
 * Contains all different subscription of plugin specific events that can be subscribed.
 */
public enum ExSubscription implements Subscription {
    /**
     * Plugin-specific keys, each returned by getSubscription of the publisher for its events.
     */
    USER_ACTION,
    BATTERY_INFO,
    EQUALIZER,
}
