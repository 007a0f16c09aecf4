/*
 * These are the callbacks a Request forwards to. onComplete and onError end the request, and
 * onProgress can come at any time before that.
 */
package com.qualcomm.qti.gaiaclient.core.requests.core;

/**
 * Told how a request ends: R is the result, P the progress and E the error type.
 */
public interface RequestListener<R, P, E> {
    void onProgress(P progress);

    void onComplete(R result);

    void onError(E error);
}
