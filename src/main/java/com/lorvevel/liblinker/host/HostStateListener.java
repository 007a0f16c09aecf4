/*
 * Callbacks for the connection, initialization, error and waiting-connectable events a host
 * reports to its registered parts.
 */
package com.lorvevel.liblinker.host;

/** Link state of a host, reported to the SDK parts that registered under a name. */
public interface HostStateListener {
    void onHostConnected();
    void onHostDisconnected();
    void onHostInitialized();
    void onHostError(int errorCode);
    void onHostWaitingConnectable();
}
