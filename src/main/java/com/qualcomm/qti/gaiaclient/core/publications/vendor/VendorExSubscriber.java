package com.qualcomm.qti.gaiaclient.core.publications.vendor;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;

/**
 * This class handles callbacks related to Vendor Extension.
 */
public interface VendorExSubscriber extends Subscriber {

    /**
     * Implementers get this key by default, which matches what VendorExPublisher returns, so
     * overriding it would stop vendor callbacks from arriving.
     */
    @Override
    default Subscription getSubscription() {
        return VendorExSubscriptions.VENDOR_EX_RESPONSE;
    }

    /**
     * Callback for Vendor Extension command responses.
     *
     * @param vendorId  Vendor identifier
     * @param commandId Command identifier
     * @param payload   Additional data
     */
    void onResponse(int vendorId, int commandId, byte[] payload);

    /**
     * Callback for Vendor Extension command errors.
     *
     * @param vendorId  Vendor identifier
     * @param commandId Command identifier
     * @param reason    The error which occurred
     */
    void onError(int vendorId, int commandId, Reason reason);

    /**
     * Callback for Vendor Extension notifications.
     *
     * @param vendorId  Vendor identifier
     * @param commandId Command identifier
     * @param payload   Additional data
     */
    void onNotification(int vendorId, int commandId, byte[] payload);
}
