/*
 * Wraps one call on a VendorEx in a Request. The factories capture the command with its payload or
 * acknowledgement flag in a Consumer, and run applies it to the vendor and completes at once.
 */
package com.qualcomm.qti.gaiaclient.core.requests.vendor;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.gaia.vendor.VendorEx;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

import java.util.function.Consumer;

/**
 * Sends a command or an acknowledgement of a vendor extension; the answers come through
 * VendorExSubscriber.
 */
public class VendorRequest extends Request<Void, Void, Void> {

    /**
     * Only the factories build this, since the constructor is private, and it holds the arguments
     * they captured.
     */
    private final Consumer<VendorEx> action;
    private final VendorEx vendor;

    private VendorRequest(VendorEx vendor, Consumer<VendorEx> action, RequestListener<Void, Void, Void> listener) {
        super(listener);
        this.vendor = vendor;
        this.action = action;
    }

    public static VendorRequest createCommand(VendorEx vendor, int command, byte[] payload,
                                              RequestListener<Void, Void, Void> listener) {
        return new VendorRequest(vendor, v -> v.sendCommand(command, payload), listener);
    }

    public static VendorRequest createAcknowledgement(VendorEx vendor, int command, boolean ack,
                                                      RequestListener<Void, Void, Void> listener) {
        return new VendorRequest(vendor, v -> v.sendAcknowledgement(command, ack), listener);
    }

    @Override
    public void run(Context context) {
        action.accept(vendor);
        // Completion means the call on the vendor returned, not that the device answered.
        onComplete(null);
    }

    @Override
    protected void onEnd() {
        // nothing to release
    }
}
