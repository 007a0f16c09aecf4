/*
 * Describes one BLE GATT operation as a value: its TaskType, the BluetoothGatt it acts on, a
 * parameter object whose class depends on the type, and timeout and retry settings. The static
 * create methods build each kind of task with its matching parameter class, and some return null
 * instead of a task when a required device, characteristic or link parameter is null. The typed
 * getters cast the single Param field without checking Type, so a caller must pick the getter that
 * matches getType(). Every task starts with a 5000 ms timeout, two allowed retries and a retry
 * count of zero.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.lorvevel.liblinker.model.GattLinkParam;

import java.util.UUID;

class GattTask<T> {
    enum TaskType {
        CONNECT, DISCONNECT, DISCOVER_SERVICES, INITIALIZE_TXRX,
        WRITE_CHARACTERISTIC, READ_CHARACTERISTIC, WRITE_DESCRIPTOR,
        SET_NOTIFICATION, SET_MTU, SET_CONNECTION_PRIORITY, READ_REMOTE_RSSI
    }

    /**
     * Gatt instance. Can be null for {@link TaskType#CONNECT CONNECT}.
     */
    private BluetoothGatt Gatt;

    /**
     * Get Gatt instance
     */
    public final BluetoothGatt getGatt() { return this.Gatt; }

    /**
     * Type of the task correlating to a BLE Gatt interface.
     */
    private TaskType Type;

    /**
     * Get type of the task
     * @see        TaskType
     */
    public final TaskType getType() { return Type; }

    /**
     * Parameter for the task
     */
    private T Param;

    /**
     * Get connect parameters (for {@link TaskType#CONNECT CONNECT} tasks)
     */
    public final ConnectParam getConnectParam() {return (ConnectParam)Param; }

    /**
     * Timeout of this task
     */
    private int TimeoutMs;
    /**
     * Get timeout value
     */
    public final int getTimeoutMs() { return this.TimeoutMs; }
    /**
     * Set timeout value
     */
    public final void setTimeoutMs(int value) { this.TimeoutMs = value; }

    /**
     * This class only stores the retry limit and never compares RetryCount with it.
     */
    private int MaxRetryCount;
    public final int getMaxRetryCount() { return this.MaxRetryCount; }
    public final void setMaxRetryCount(int value) { this.MaxRetryCount = value; }

    /**
     * Counts retries made so far; it starts at 0 and changes only through setRetryCount.
     */
    private int RetryCount;
    public final int getRetryCount() { return this.RetryCount; }
    public final void setRetryCount(int value) { this.RetryCount = value; }

    public GattTask(TaskType type, BluetoothGatt gatt, T param)
    {
            this.Type = type;
            this.Gatt = gatt;
            this.Param = param;
            this.TimeoutMs = 5000;
            this.MaxRetryCount = 2;
            this.RetryCount = 0;
    }

    /**
     * Like the other typed getters, this is an unchecked cast of Param: it throws
     * ClassCastException if Param holds another parameter class, and returns null for tasks built
     * without one, such as DISCONNECT.
     */
    public final MtuParam getMtuParam() {return (MtuParam)Param; }

    public final ConnectionPriorityParam getConnectionPriorityParam() { return (ConnectionPriorityParam)Param; }

    public final NotificationParam getNotificationParam() {return (NotificationParam)Param;}
    public final WriteCharacteristicParam getWriteCharacteristicParam() { return (WriteCharacteristicParam)Param; }
    public final ReadCharacteristicParam getReadCharacteristicParam() { return (ReadCharacteristicParam)Param; }
    public final WriteDescriptorParam getWriteDescriptorParam() { return (WriteDescriptorParam)Param; }
    public final GattLinkParam getGattLinkParam() { return (GattLinkParam)Param; }


    /**
     * The timeout goes into ConnectParam, not TimeoutMs, which stays at 5000 unless setTimeoutMs
     * is called; the Gatt is null because no connection exists yet, and a null device yields no
     * task.
     */
    public static GattTask createConnectTask(BluetoothDevice device, int timeout)
    {
        if(device != null)
            return new GattTask(TaskType.CONNECT, null,
                    new ConnectParam(device, timeout));
        else
            return null;
    }

    public static GattTask createDisconnectTask(BluetoothGatt gatt)
    {
        return new GattTask(TaskType.DISCONNECT, gatt, null);
    }

    public static GattTask createDiscoverServiceTask(BluetoothGatt gatt)
    {
        return new GattTask(TaskType.DISCOVER_SERVICES, gatt, null);
    }

    public static GattTask createSetMtuTask(BluetoothGatt gatt, int mtu)
    {
        // Clamps the requested MTU to the range 23 to 517: 10 becomes 23, 600 becomes 517 and 247
        // is kept.
        if(mtu < 23) mtu = 23;
        if(mtu > 517) mtu = 517;
        return new GattTask(TaskType.SET_MTU, gatt, new MtuParam(gatt, mtu));
    }

    public static GattTask createSetConnectionPriorityTask(BluetoothGatt gatt, int priority)
    {
        // The priority is passed through without any range check.
        return new GattTask(TaskType.SET_CONNECTION_PRIORITY, gatt, new ConnectionPriorityParam(gatt, priority));
    }

    public static GattTask createSetNotificationTask(BluetoothGatt gatt, BluetoothGattCharacteristic c, boolean isEnabled)
    {
        // A null characteristic gives null instead of a task, so callers must check the result;
        // the write, read and descriptor factories below behave the same way.
        if(c != null)
            return new GattTask(TaskType.SET_NOTIFICATION, gatt,
                    new NotificationParam(gatt, c, isEnabled));
        else return null;
    }

    public static GattTask createWriteCharacteristicTask(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] data)
    {
        if(c != null)
            return new GattTask(TaskType.WRITE_CHARACTERISTIC, gatt,
                    new WriteCharacteristicParam(gatt, c, data));
        else return null;
    }
    public static GattTask createReadCharacteristicTask(BluetoothGatt gatt, BluetoothGattCharacteristic c)
    {
        if(c != null)
            return new GattTask(TaskType.READ_CHARACTERISTIC, gatt,
                    new ReadCharacteristicParam(gatt, c));
        else return null;
    }

    public static GattTask createWriteDescriptorTask(BluetoothGatt gatt, BluetoothGattCharacteristic c, UUID uuid, byte[] data)
    {
        // Only the characteristic is checked; the descriptor UUID and data are passed on as given,
        // even if null.
        if(c != null)
            return new GattTask(TaskType.WRITE_DESCRIPTOR, gatt,
                    new WriteDescriptorParam(gatt, c, uuid, data));
        else return null;
    }

    public static GattTask createInitTxRxTask(BluetoothGatt gatt, GattLinkParam param)
    {
        // A null link parameter gives null, since the task carries no other input besides the
        // Gatt.
        return (param != null)? new GattTask(TaskType.INITIALIZE_TXRX, gatt, param): null;
    }

    public static GattTask createReadRemoteRssiTask(BluetoothGatt gatt)
    {
        return new GattTask(TaskType.READ_REMOTE_RSSI, gatt, null);
    }
}
