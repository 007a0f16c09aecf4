/*
 * Defines the callbacks for device information events. The default getSubscription ties every
 * implementer to CoreSubscription.DEVICE_INFORMATION, so an implementer writes only the two
 * handlers.
 */
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;

/**
 * Receives the events published under CoreSubscription.DEVICE_INFORMATION.
 */
public interface DeviceInformationSubscriber extends Subscriber {

    @Override
    default Subscription getSubscription() {
        return CoreSubscription.DEVICE_INFORMATION;
    }

    /**
     * These handlers take the DeviceInfo items that GetDeviceInformationRequest asks for, and the
     * value comes as an Object to be cast.
     */
    void onInfo(DeviceInfo info, Object value);

    void onError(DeviceInfo info, Reason reason);
}
