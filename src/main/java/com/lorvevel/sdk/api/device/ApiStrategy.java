/*
 * Plain settings holder of five int fields that start at 0. No setter checks its input, so any
 * value is stored as given. It implements Serializable, so Java serialization, such as an Android
 * Intent extra, can carry it.
 */
package com.lorvevel.sdk.api.device;

import java.io.Serializable;

/** How the SDK scans for and connects to a device. */
public class ApiStrategy implements Serializable {
    private int nextScanWindow;
    private int nextScanInterval;
    private int connectTimeout;
    private int maxRetryOnFail;
    private int offlineTimeout;

    public int getNextScanWindow() { return nextScanWindow; }
    public void setNextScanWindow(int v) { nextScanWindow = v; }
    public int getNextScanInterval() { return nextScanInterval; }
    public void setNextScanInterval(int v) { nextScanInterval = v; }
    public int getConnectTimeout() { return connectTimeout; }
    public void setConnectTimeout(int v) { connectTimeout = v; }
    public int getMaxRetryOnFail() { return maxRetryOnFail; }
    public void setMaxRetryOnFail(int v) { maxRetryOnFail = v; }
    public int getOfflineTimeout() { return offlineTimeout; }
    public void setOfflineTimeout(int v) { offlineTimeout = v; }
}
