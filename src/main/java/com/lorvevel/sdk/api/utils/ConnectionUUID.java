/*
 * Holds either an SPP UUID or a BLE service UUID with TX and RX characteristic UUIDs. Each public
 * constructor fills one group and leaves the other null, so a reader can tell the link kind by
 * which getters return non-null.
 */
package com.lorvevel.sdk.api.utils;

import java.util.UUID;

/** The UUIDs a connect call uses: the SPP service, or the BLE service with its TX/RX characteristics. */
public class ConnectionUUID {
    private final UUID mSppUUID;
    private final UUID mBleServiceUUID;
    private final UUID mBleTxUUID;
    private final UUID mBleRxUUID;

    public ConnectionUUID(UUID sppUUID) {
        this(sppUUID, null, null, null);
    }

    public ConnectionUUID(UUID bleServiceUUID, UUID bleTxUUID, UUID bleRxUUID) {
        this(null, bleServiceUUID, bleTxUUID, bleRxUUID);
    }

    /**
     * The only place that assigns the four final fields.
     */
    private ConnectionUUID(UUID spp, UUID service, UUID tx, UUID rx) {
        mSppUUID = spp;
        mBleServiceUUID = service;
        mBleTxUUID = tx;
        mBleRxUUID = rx;
    }

    public final UUID getSppUUID() { return mSppUUID; }
    public final UUID getBleServiceUUID() { return mBleServiceUUID; }
    public final UUID getBleTxUUID() { return mBleTxUUID; }
    public final UUID getBleRxUUID() { return mBleRxUUID; }
}
