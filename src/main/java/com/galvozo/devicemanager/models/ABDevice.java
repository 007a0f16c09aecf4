/*
 * Pairs the audio device named by an earbuds beacon with that beacon, so both stay together after
 * discovery.
 */
package com.galvozo.devicemanager.models;

import android.bluetooth.BluetoothDevice;

/**
 * A pair of earbuds found by its beacon: the audio (classic) device the beacon names, and the
 * beacon itself.
 */
public class ABDevice {

    private final BluetoothDevice device;
    private final EarbudsBeacon beacon;

    public ABDevice(BluetoothDevice device, EarbudsBeacon beacon) {
        this.device = device;
        this.beacon = beacon;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public EarbudsBeacon getBeacon() {
        return beacon;
    }
}
