/*
 * Base for the controls: it keeps listeners that hear every read result and push of a control,
 * apart from the listener passed to a single call. Subclasses call onGlobalRead and
 * onGlobalChanged to notify them all, and implement execFlow, which LorvevelSDK's dispatch calls
 * on its flow thread.
 */
package com.lorvevel.sdk;

import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import java.util.concurrent.CopyOnWriteArrayList;

/** Base of the controls: runs the flows the SDK hands it and tells global listeners of every result and push. */
public abstract class SDKBaseControl {
    /**
     * Copy-on-write list: the notification loops iterate a snapshot, so a listener can unregister
     * from inside its own callback without disturbing the loop.
     */
    private final CopyOnWriteArrayList<LorvevelDeviceListener> mGlobalListeners = new CopyOnWriteArrayList<>();

    public void registerGlobalListener(LorvevelDeviceListener listener) {
        // Null, and a listener already present by equals, are ignored, so registering twice does
        // not double its callbacks.
        if (listener != null && !mGlobalListeners.contains(listener)) mGlobalListeners.add(listener);
    }

    public void unregisterGlobalListener(LorvevelDeviceListener listener) {
        mGlobalListeners.remove(listener);
    }

    protected void onGlobalRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        for (LorvevelDeviceListener l : mGlobalListeners) l.onRead(code, msg);
    }

    protected void onGlobalChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        for (LorvevelDeviceListener l : mGlobalListeners) l.onChanged(code, msg);
    }

    /** Runs a flow; false when the flow is not one of this control's. */
    abstract boolean execFlow(FlowObj flowObj);
}
