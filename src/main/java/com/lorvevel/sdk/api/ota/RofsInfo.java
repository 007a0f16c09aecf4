/*
 * Holds one read-only file system version string, fixed at construction.
 */
package com.lorvevel.sdk.api.ota;

/** Version of the read-only file system. */
public class RofsInfo {
    private final String mVersion;

    public RofsInfo(String version) {
        mVersion = version;
    }

    public String getVersion() { return mVersion; }
}
