/*
 * Wraps a Bluetooth address string for connection events. A new instance is made for each event,
 * and since equals is not overridden, two Links compare by identity.
 */
package com.qualcomm.qti.gaiaclient.core.bluetooth.data;

/**
 * The Bluetooth link a connection event is about.
 */
public class Link {
    private final String bluetoothAddress;

    public Link(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    @Override
    public String toString() {
        return "Link{" + bluetoothAddress + "}";
    }
}
