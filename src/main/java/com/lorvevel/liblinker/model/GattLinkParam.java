/*
 * Describes a GATT LE link to one address: the service and TX/RX characteristic UUIDs (UuidTable's
 * by default), a fixed length of 512 passed to LinkParam, a connection priority and an optional
 * scan record.
 */
package com.lorvevel.liblinker.model;

import com.lorvevel.liblinker.constant.LinkTypeEnum;
import com.lorvevel.liblinker.constant.UuidTable;

import java.util.UUID;

/** A GATT link: service, TX (write) and RX (notify) characteristics, MTU and connection priority. */
public class GattLinkParam extends LinkParam {
    static final int GATT_MTU = 512;

    /** BluetoothDevice transport values. */
    public enum TransportEnum {
        /**
         * The values 0, 1 and 2 match Android's BluetoothDevice TRANSPORT_AUTO, TRANSPORT_BREDR
         * and TRANSPORT_LE constants.
         */
        AUTO(0), BR_EDR(1), LE(2);
        private final int mValue;
        TransportEnum(int v) { mValue = v; }
        public final int getValue() { return mValue; }
    }

    private final UUID mServiceUUID;
    private final UUID mTxUUID;
    private final UUID mRxUUID;
    /**
     * Stays 0 until setConnectionPriority is called.
     */
    private int mConnPriority = 0;
    private byte[] mScanRecord;

    public GattLinkParam(String address) {
        this(address, UuidTable.LORVEVEL_GATT_SERVICE_UUID, UuidTable.LORVEVEL_GATT_TX_UUID, UuidTable.LORVEVEL_GATT_RX_UUID);
    }

    public GattLinkParam(String address, UUID service, UUID tx, UUID rx) {
        super(address, LinkTypeEnum.GATT_LE, GATT_MTU);
        mServiceUUID = service;
        mTxUUID = tx;
        mRxUUID = rx;
    }

    public final UUID getServiceUUID() { return mServiceUUID; }
    public final UUID getTxUUID() { return mTxUUID; }
    public final UUID getRxUUID() { return mRxUUID; }
    public final void setConnectionPriority(int priority) { mConnPriority = priority; }
    public final int getConnPriority() { return mConnPriority; }
    /**
     * Always LE, whatever the address or scan record.
     */
    public final TransportEnum getTargetTransport() { return TransportEnum.LE; }
    public final byte[] getScanRecord() { return mScanRecord; }
    /**
     * Stores the given array reference, so later changes to that array show through getScanRecord.
     */
    public final void setScanRecord(byte[] record) { mScanRecord = record; }
}
