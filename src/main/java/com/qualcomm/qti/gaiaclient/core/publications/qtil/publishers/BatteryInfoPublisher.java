/*
 * Publishes battery events under ExSubscription.BATTERY_INFO, the same key BatteryInfoSubscriber
 * returns by default. Each publish method wraps exactly one subscriber callback in a lambda and
 * passes it to forEachSubscriber, so every call maps one-to-one onto a BatteryInfoSubscriber
 * method.
 */
package com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers;

import com.qualcomm.qti.gaiaclient.core.data.BatteryInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.ExSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.BatteryInfoSubscriber;

public class BatteryInfoPublisher extends Publisher<BatteryInfoSubscriber> {
    @Override
    public Subscription getSubscription() {
        return ExSubscription.BATTERY_INFO;
    }

    public void publishBatteryLevel(int level) {
        // The level goes to onUpdate as it is; no range check or conversion happens here.
        forEachSubscriber(sub -> sub.onUpdate(level));
    }

    public void publishBatteryCharged() {
        forEachSubscriber(BatteryInfoSubscriber::onCharged);
    }

    public void publishChargerConnection(boolean connected) {
        forEachSubscriber(sub -> sub.onChangeChargerConnection(connected));
    }

    public void publishError(BatteryInfo event, Reason reason) {
        forEachSubscriber(sub -> sub.onError(event, reason));
    }
}
