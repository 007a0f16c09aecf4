/*
 * Sink that Logger forwards each accepted message to, with its priority, tag and optional
 * throwable.
 */
package com.galvozo.devicemanager.log;

public interface ILogger {
    void log(int priority, String tag, String message, Throwable throwable);
}
