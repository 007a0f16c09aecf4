package com.qualcomm.qti.gaiaclient.core.publications.qtil;

import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;

/**
 * Contains all different subscription of common events that can be subscribed.
 */
public enum CoreSubscription implements Subscription {
    /**
     * Keys for common events; a publisher and the subscribers of its events return the same key.
     */
    CONNECTION,
    FEATURES,
    DEVICE_INFORMATION,
    UPGRADE,
    VOICE_UI,
    ANC,//Active noise cancellation
    AUDIO_CURATION,
    EARBUD,
    HANDOVER,
    TRANSPORT_INFORMATION,
    BLUETOOTH,
    DEBUG,
    MUSIC_PROCESSING,
    HANDSET_SERVICE
}
