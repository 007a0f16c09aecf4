/*
 * Maps the error statuses of V1/V2 acknowledgements and of V3 error packets onto one set of
 * failure reasons. NO_CONNECTION and TIMEOUT never come from a status; GaiaSender reports them
 * when a write fails or a reply is late.
 */
package com.qualcomm.qti.gaiaclient.core.data;

import com.qualcomm.qti.gaiaclient.core.gaia.core.v1v2.packets.V1V2ErrorStatus;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.V3ErrorStatus;

/**
 * Why a request to the device did not succeed.
 */
public enum Reason {
    NOT_SUPPORTED, NOT_AVAILABLE, MALFORMED_REQUEST, INCORRECT_STATE, NO_CONNECTION, TIMEOUT, UNKNOWN;

    public static Reason valueOf(V1V2ErrorStatus status) {
        return fromStatusCode(status.value);
    }

    /**
     * The V3 statuses have the numbers of the V1/V2 ones, but 0 is a feature not supported.
     */
    public static Reason valueOf(V3ErrorStatus status) {
        return status == V3ErrorStatus.FEATURE_NOT_SUPPORTED ? NOT_SUPPORTED : fromStatusCode(status.value);
    }

    /**
     * Codes 3 (insufficient resources) and 7 (in progress) both read as NOT_AVAILABLE; 2, 4, 0xFF
     * and any unlisted code fall to UNKNOWN, and so does 0, so a SUCCESS status passed here gives
     * UNKNOWN.
     */
    private static Reason fromStatusCode(int code) {
        switch (code) {
            case 1:
                return NOT_SUPPORTED;
            case 3:
            case 7:
                return NOT_AVAILABLE;
            case 5:
                return MALFORMED_REQUEST;
            case 6:
                return INCORRECT_STATE;
            default:
                return UNKNOWN;
        }
    }
}
