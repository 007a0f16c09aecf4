/*
 * Records one change in a peer's link state as old and new status codes plus raw address and name
 * bytes. All fields can be changed, and the byte arrays are kept by reference and not decoded
 * here, so turning the name into text is left to the reader.
 */
package com.lorvevel.sdk.api.message;

/** A link-history entry: status change and the peer's address and name. */
public class LorvevelLinkDeviceStatus {
    private int oldStatus;
    private int newStatus;
    private byte[] address;
    private byte[] name;

    public LorvevelLinkDeviceStatus() {
    }

    public LorvevelLinkDeviceStatus(int oldStatus, int newStatus, byte[] address, byte[] name) {
        this.oldStatus = oldStatus;
        this.newStatus = newStatus;
        this.address = address;
        this.name = name;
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

    public byte[] getAddress() {
        return address;
    }

    public void setAddress(byte[] address) {
        this.address = address;
    }

    public byte[] getName() {
        return name;
    }

    public void setName(byte[] name) {
        this.name = name;
    }
}
