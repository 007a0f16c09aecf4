/*
 * Four link states. RfcommTransport goes through CONNECTING to CONNECTED and through DISCONNECTING
 * to DISCONNECTED.
 */
package com.qualcomm.qti.gaiaclient.core.bluetooth.data;

/**
 * States of the GAIA link.
 */
public enum ConnectionState {
    CONNECTED, CONNECTING, DISCONNECTED, DISCONNECTING
}
