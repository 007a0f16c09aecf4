/*
 * Describes an SPP link target: the device address plus the service UUID that SppController.run
 * passes to createRfcommSocketToServiceRecord; the one-argument constructor takes
 * UuidTable.LORVEVEL_SPP_UUID.
 */
package com.lorvevel.liblinker.model;

import com.lorvevel.liblinker.constant.LinkTypeEnum;
import com.lorvevel.liblinker.constant.UuidTable;

import java.util.UUID;

/** An RFCOMM link to the given address on the given service UUID. */
public class SppLinkParam extends LinkParam {
    /**
     * Handed to LinkParam as the MTU of every SPP link.
     */
    static final int SPP_MTU = 1024;
    private final UUID mUuid;

    public SppLinkParam(String address) {
        this(address, UuidTable.LORVEVEL_SPP_UUID);
    }

    public SppLinkParam(String address, UUID uuid) {
        super(address, LinkTypeEnum.SPP, SPP_MTU);
        mUuid = uuid;
    }

    public final UUID getUuid() {
        return mUuid;
    }
}
