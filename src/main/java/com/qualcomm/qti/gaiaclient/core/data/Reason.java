package com.qualcomm.qti.gaiaclient.core.data;

import com.qualcomm.qti.gaiaclient.core.gaia.core.v1v2.packets.V1V2ErrorStatus;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.V3ErrorStatus;

/**
 * Why a request to the device did not succeed.
 */
public enum Reason {
    NOT_SUPPORTED, NOT_AVAILABLE, MALFORMED_REQUEST, INCORRECT_STATE, NO_CONNECTION, TIMEOUT, UNKNOWN;

    public static Reason valueOf(V1V2ErrorStatus status) {
        switch (status) {
            case COMMAND_NOT_SUPPORTED:
                return NOT_SUPPORTED;
            case INSUFFICIENT_RESOURCES:
            case IN_PROGRESS:
                return NOT_AVAILABLE;
            case INVALID_PARAMETER:
                return MALFORMED_REQUEST;
            case INCORRECT_STATE:
                return INCORRECT_STATE;
            default:
                return UNKNOWN;
        }
    }

    public static Reason valueOf(V3ErrorStatus status) {
        switch (status) {
            case FEATURE_NOT_SUPPORTED:
            case COMMAND_NOT_SUPPORTED:
                return NOT_SUPPORTED;
            case INSUFFICIENT_RESOURCES:
            case IN_PROGRESS:
                return NOT_AVAILABLE;
            case INVALID_PARAMETER:
                return MALFORMED_REQUEST;
            case INCORRECT_STATE:
                return INCORRECT_STATE;
            default:
                return UNKNOWN;
        }
    }
}
