/*
 * Defines the callbacks for link events. The default getSubscription ties every implementer to
 * CoreSubscription.CONNECTION, so an implementer writes only the state and error handlers.
 */
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.Link;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

/**
 * Receives the events published under CoreSubscription.CONNECTION.
 */
public interface ConnectionSubscriber extends Subscriber {

    @Override
    default Subscription getSubscription() {
        return CoreSubscription.CONNECTION;
    }

    /**
     * Both handlers name the Link they concern, so an implementer that watches several links can
     * tell their events apart.
     */
    void onConnectionStateChanged(Link link, ConnectionState state);

    void onConnectionError(Link link, BluetoothStatus status);
}
