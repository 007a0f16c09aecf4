/*
 * Callbacks a host uses to hand complete frames and scheduler lock timeouts to registered parts.
 */
package com.lorvevel.liblinker.host;

/** Receives each whole RACE frame; returning true consumes it. */
public interface HostDataListener {
    boolean onHostPacketReceived(byte[] packet);
    void onHostScheduleTimeout(TxScheduler.ITxScheduledData scheduledData);
}
