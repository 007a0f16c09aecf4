/*
 * Declares the callbacks for battery events. The default getSubscription returns BATTERY_INFO, the
 * key BatteryInfoPublisher uses, so implementers only supply the four callbacks.
 */
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.BatteryInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.ExSubscription;

public interface BatteryInfoSubscriber extends Subscriber {
    /**
     * Receives the level passed to BatteryInfoPublisher.publishBatteryLevel.
     */
    void onUpdate(int info);

    void onCharged();

    void onChangeChargerConnection(boolean isConnected);

    void onError(BatteryInfo event, Reason reason);

    @Override
    default Subscription getSubscription() {
        return ExSubscription.BATTERY_INFO;
    }
}
