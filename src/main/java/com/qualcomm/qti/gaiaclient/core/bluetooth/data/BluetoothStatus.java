/*
 * Four failure reasons, passed to connect results and to onConnectionError.
 */
package com.qualcomm.qti.gaiaclient.core.bluetooth.data;

/**
 * Why a link could not be made or was lost.
 */
public enum BluetoothStatus {
    NO_BLUETOOTH, DEVICE_NOT_FOUND, CONNECTION_FAILED, CONNECTION_LOST
}
