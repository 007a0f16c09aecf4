package com.qualcomm.qti.gaiaclient.core.publications.vendor;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;

/**
 * This class notifies Vendor Ex Callbacks to all subscribers.
 */
public class VendorExPublisher extends Publisher<VendorExSubscriber> {

    /**
     * Publisher and subscriber both return the same key, so this publisher reaches only
     * subscribers registered under it.
     */
    @Override
    public Subscription getSubscription() {
        return VendorExSubscriptions.VENDOR_EX_RESPONSE;
    }

    /**
     * Publishes a response for a Vendor Extension command.
     *
     * @param vendorId  Vendor identifier
     * @param commandId Command identifier
     * @param payload   Additional data
     */
    public void publishResponse(final int vendorId, final int commandId,
            final byte[] payload) {
        // The same payload array is handed to every subscriber in turn, so a subscriber that
        // modifies it changes what later subscribers see.
        forEachSubscriber((subscriber) -> subscriber.onResponse(vendorId, commandId, payload));
    }

    /**
     * Publishes a notification from a Vendor Extension.
     *
     * @param vendorId  Vendor identifier
     * @param commandId Command identifier
     * @param payload   Additional data
     */
    public void publishNotification(final int vendorId, final int commandId,
            final byte[] payload) {
        // Notifications use the same vendor and command pair as responses; subscribers tell them
        // apart only by which callback fires.
        forEachSubscriber((subscriber) -> subscriber.onNotification(vendorId, commandId, payload));
    }

    /**
     * Publishes an error for a Vendor Extension command.
     *
     * @param vendorId  Vendor identifier
     * @param commandId Command identifier
     * @param reason    The error which occurred
     */
    public void publishError(final int vendorId, final int commandId,
            final Reason reason) {
        // Errors carry a Reason instead of a payload.
        forEachSubscriber((subscriber) -> subscriber.onError(vendorId, commandId, reason));
    }
}
