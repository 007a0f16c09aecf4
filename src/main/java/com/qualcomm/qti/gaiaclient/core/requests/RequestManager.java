/*
 * Makes requests run one at a time by posting each to a Handler on the main Looper, so run always
 * happens on the main thread, whichever thread calls execute.
 */
package com.qualcomm.qti.gaiaclient.core.requests;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

/**
 * Runs requests one after the other, in the order they were given, on the main thread. A request
 * given before the link is up still runs: the packets it sends then fail with NO_CONNECTION.
 */
public class RequestManager {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void execute(Context context, Request<?, ?, ?> request) {
        // post queues the runnable behind those already posted, so run starts later and never
        // inside this call.
        handler.post(() -> request.run(context));
    }

    /**
     * Drops the requests not yet run.
     */
    public void clear() {
        // A null token removes every callback this handler holds, but a request that has already
        // run is not affected.
        handler.removeCallbacksAndMessages(null);
    }
}
