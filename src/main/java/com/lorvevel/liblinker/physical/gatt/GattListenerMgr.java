/*
 * Keeps GATT listeners keyed by tag and forwards every event method to all of them through one
 * private loop. A tag holds one listener, so registering again under the same tag replaces the
 * earlier one. Removing or clearing only affects events dispatched afterwards.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/** Hands every GATT event to each listener registered under a tag. */
class GattListenerMgr {
    /**
     * A ConcurrentHashMap lets listeners be added or removed while another thread dispatches. Its
     * iteration never throws ConcurrentModificationException, but the order in which listeners are
     * called is not defined.
     */
    private final ConcurrentHashMap<String, GattListener> mListeners = new ConcurrentHashMap<>();

    final void addListener(String tag, GattListener listener) {
        // ConcurrentHashMap rejects null keys and values with a NullPointerException, so null
        // arguments are ignored here instead.
        if (tag != null && listener != null) mListeners.put(tag, listener);
    }

    final void removeListener(String tag) {
        if (tag != null) mListeners.remove(tag);
    }

    final void clearListener() {
        mListeners.clear();
    }

    /**
     * An exception thrown by one listener ends the loop, and the remaining listeners are not
     * called for that event.
     */
    private void each(Consumer<GattListener> c) {
        for (GattListener l : mListeners.values()) c.accept(l);
    }

    final void onGattConnected(BluetoothGatt gatt) { each(l -> l.onGattConnected(gatt)); }
    final void onGattDisconnected(BluetoothGatt gatt) { each(l -> l.onGattDisconnected(gatt)); }
    final void onGattFailed(BluetoothGatt gatt, String task, int code) { each(l -> l.onGattFailed(gatt, task, code)); }
    final void onGattTaskTimeout(BluetoothGatt gatt, String task, int code) { each(l -> l.onGattTaskTimeout(gatt, task, code)); }
    final void onGattServicesDiscovered(BluetoothGatt gatt, int status) { each(l -> l.onGattServicesDiscovered(gatt, status)); }
    final void onGattMtuChanged(BluetoothGatt gatt, int mtu, int status) { each(l -> l.onGattMtuChanged(gatt, mtu, status)); }
    final void onGattTxRxInitialized(BluetoothGatt gatt) { each(l -> l.onGattTxRxInitialized(gatt)); }
    final void onGattNotificationStateChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c, boolean on, int status) {
        each(l -> l.onGattNotificationStateChanged(gatt, c, on, status));
    }
    final void onGattCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
        each(l -> l.onGattCharacteristicChanged(gatt, c));
    }
    final void onGattReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) { each(l -> l.onGattReadRemoteRssi(gatt, rssi, status)); }
    final void onGattWaitingReady() { each(GattListener::onGattWaitingReady); }
    final void onGattReadyToReconnect(String address) { each(l -> l.onGattReadyToReconnect(address)); }
}
