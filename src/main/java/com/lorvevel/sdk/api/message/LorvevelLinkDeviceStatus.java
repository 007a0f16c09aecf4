package com.lorvevel.sdk.api.message;

/** A link-history entry: status change and the peer's address and name. */
public class LorvevelLinkDeviceStatus {
    private int oldStatus;
    private int newStatus;
    private String address;
    private String name;

    public LorvevelLinkDeviceStatus() {
    }

    public int getOldStatus() {
        return oldStatus;
    }

    public void setOldStatus(int oldStatus) {
        this.oldStatus = oldStatus;
    }

    public int getNewStatus() {
        return newStatus;
    }

    public void setNewStatus(int newStatus) {
        this.newStatus = newStatus;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LorvevelLinkDeviceStatus(byte oldStatus, byte newStatus, byte[] address, byte[] name) {
        this.oldStatus = oldStatus;
        this.newStatus = newStatus;
        this.address = com.lorvevel.libutils.Converter.byte2HexStr(address, ":");
        this.name = new String(name, java.nio.charset.StandardCharsets.UTF_8).trim();
    }
}
