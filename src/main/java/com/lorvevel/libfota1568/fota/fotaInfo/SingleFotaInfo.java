/*
 * Holds a FOTA state code and a version string in final fields, as passed to
 * onSingleFotaInfoUpdated.
 */
package com.lorvevel.libfota1568.fota.fotaInfo;

/** FOTA state and version of a single device. */
public class SingleFotaInfo {
    public final int fotaState;
    public final String version;

    public SingleFotaInfo(int fotaState, String version) {
        this.fotaState = fotaState;
        this.version = version;
    }
}
