/*
 * Callback set of the GATT link. GattListenerMgr sends each event to every registered listener,
 * and LorvevelStateMachine implements it to map connection, failure, timeout, initialisation and
 * data events onto its link states.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/** Events of the GATT link. */
public interface GattListener {
    void onGattConnected(BluetoothGatt gatt);
    void onGattDisconnected(BluetoothGatt gatt);
    void onGattFailed(BluetoothGatt gatt, String taskName, int errorCode);
    void onGattTaskTimeout(BluetoothGatt gatt, String taskName, int errorCode);
    void onGattServicesDiscovered(BluetoothGatt gatt, int status);
    void onGattMtuChanged(BluetoothGatt gatt, int mtu, int status);
    void onGattTxRxInitialized(BluetoothGatt gatt);
    void onGattNotificationStateChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enabled, int status);
    void onGattCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    void onGattReadRemoteRssi(BluetoothGatt gatt, int rssi, int status);
    void onGattWaitingReady();
    /**
     * LorvevelStateMachine answers this by calling reconnect, which reopens the link with the last
     * stored LinkParam.
     */
    void onGattReadyToReconnect(String address);
}
