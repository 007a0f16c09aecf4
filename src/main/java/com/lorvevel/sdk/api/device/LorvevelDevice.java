/*
 * Mutable record with one getter and one setter per field and no checks. Fields are null, 0 or
 * false until set.
 */
package com.lorvevel.sdk.api.device;

import com.lorvevel.sdk.api.utils.AudioChannel;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceRole;

/** A device the SDK connects to, and what it learned about it (side, role, ids, version, battery). */
public class LorvevelDevice {
    /**
     * Address to connect to, kept separately from deviceMAC and relatedDeviceMAC; each of the
     * three is set on its own.
     */
    private String targetAddr;
    private ConnectionProtocol preferredProtocol;
    private String deviceName;
    private ApiStrategy apiStrategy;
    private String relatedDeviceMAC;
    /**
     * Plain int, 0 until set, which looks the same as a real reading of 0.
     */
    private int batteryInfo;
    private AudioChannel channel;
    private DeviceRole role;
    /**
     * Read through getConnectable, not isConnectable.
     */
    private boolean connectable;
    private String deviceMAC;
    /**
     * The three ids are stored as strings as given; nothing parses them.
     */
    private String deviceVid;
    private String devicePid;
    private String deviceMid;
    /**
     * Stored as a string; nothing here compares versions.
     */
    private String firmwareVer;

    public LorvevelDevice() {
    }

    public String getTargetAddr() {
        return targetAddr;
    }

    public void setTargetAddr(String targetAddr) {
        this.targetAddr = targetAddr;
    }

    public ConnectionProtocol getPreferredProtocol() {
        return preferredProtocol;
    }

    public void setPreferredProtocol(ConnectionProtocol preferredProtocol) {
        this.preferredProtocol = preferredProtocol;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public ApiStrategy getApiStrategy() {
        return apiStrategy;
    }

    /**
     * Stores the reference, not a copy, so later changes to that ApiStrategy show through
     * getApiStrategy.
     */
    public void setApiStrategy(ApiStrategy apiStrategy) {
        this.apiStrategy = apiStrategy;
    }

    public String getRelatedDeviceMAC() {
        return relatedDeviceMAC;
    }

    public void setRelatedDeviceMAC(String relatedDeviceMAC) {
        this.relatedDeviceMAC = relatedDeviceMAC;
    }

    public int getBatteryInfo() {
        return batteryInfo;
    }

    public void setBatteryInfo(int batteryInfo) {
        this.batteryInfo = batteryInfo;
    }

    public AudioChannel getChannel() {
        return channel;
    }

    public void setChannel(AudioChannel channel) {
        this.channel = channel;
    }

    public DeviceRole getRole() {
        return role;
    }

    public void setRole(DeviceRole role) {
        this.role = role;
    }

    public boolean getConnectable() {
        return connectable;
    }

    public void setConnectable(boolean connectable) {
        this.connectable = connectable;
    }

    public String getDeviceMAC() {
        return deviceMAC;
    }

    public void setDeviceMAC(String deviceMAC) {
        this.deviceMAC = deviceMAC;
    }

    public String getDeviceVid() {
        return deviceVid;
    }

    public void setDeviceVid(String deviceVid) {
        this.deviceVid = deviceVid;
    }

    public String getDevicePid() {
        return devicePid;
    }

    public void setDevicePid(String devicePid) {
        this.devicePid = devicePid;
    }

    public String getDeviceMid() {
        return deviceMid;
    }

    public void setDeviceMid(String deviceMid) {
        this.deviceMid = deviceMid;
    }

    public String getFirmwareVer() {
        return firmwareVer;
    }

    public void setFirmwareVer(String firmwareVer) {
        this.firmwareVer = firmwareVer;
    }
}
