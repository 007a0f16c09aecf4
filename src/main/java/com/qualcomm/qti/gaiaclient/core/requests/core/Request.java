/*
 * Base of every request. Subclasses implement run and onEnd and report through onProgress,
 * onComplete or onError, which pass each event on to the listener when there is one.
 */
package com.qualcomm.qti.gaiaclient.core.requests.core;

import android.content.Context;

/**
 * A unit of work run by the RequestManager on the main thread. A request ends once, by
 * onComplete or onError, which tell its listener (when it has one) and then call onEnd.
 */
public abstract class Request<R, P, E> {

    /**
     * The listener may be null, and every method that uses it checks first.
     */
    private final RequestListener<R, P, E> listener;

    public Request(RequestListener<R, P, E> listener) {
        this.listener = listener;
    }

    public abstract void run(Context context);

    protected abstract void onEnd();

    protected void onProgress(P progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    protected void onComplete(R result) {
        if (listener != null) {
            listener.onComplete(result);
        }
        // onEnd runs after the listener has been told, whether or not there is a listener, and
        // onProgress never calls it.
        onEnd();
    }

    protected void onError(E error) {
        if (listener != null) {
            listener.onError(error);
        }
        onEnd();
    }
}
