/*
 * Base for the parsed earbuds advertisement: keeps the raw bytes and exposes the address, auth
 * flag, connection state, SPP UUID choice, brand and product, which each subclass fills from its
 * own layout.
 */
package com.galvozo.devicemanager.models;

/**
 * What the earbuds advertise about themselves: their Bluetooth address, brand, product and
 * connection state, and how a link to them is made. Each beacon version fills the fields from
 * its own layout.
 */
public abstract class EarbudsBeacon {

    /**
     * The raw advertisement bytes, kept so a subclass can parse them.
     */
    protected final byte[] data;
    protected String mBtAddress;
    protected boolean needAuth;
    protected byte connectionState;
    protected boolean useCustomSppUuid;
    protected byte brandId;
    protected byte productId;

    public EarbudsBeacon(byte[] data) {
        this.data = data;
    }

    public String getBtAddress() {
        return mBtAddress;
    }

    public boolean isNeedAuth() {
        return needAuth;
    }

    public byte getConnectionState() {
        return connectionState;
    }

    public boolean isUseCustomSppUuid() {
        return useCustomSppUuid;
    }

    public byte getBrandId() {
        return brandId;
    }

    public byte getProductId() {
        return productId;
    }
}
