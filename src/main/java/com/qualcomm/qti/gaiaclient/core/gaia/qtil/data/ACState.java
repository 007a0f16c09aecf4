/*
 * Two-valued feature state; valueOf maps true to ENABLED and false to DISABLED.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

/**
 * State of an audio curation feature; on the wire 1 is ENABLED and 0 DISABLED.
 */
public enum ACState {
    DISABLED, ENABLED;

    public static ACState valueOf(boolean enabled) {
        return enabled ? ENABLED : DISABLED;
    }
}
