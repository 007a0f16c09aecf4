/*
 * Two-valued ANC state; V3ANCPlugin decodes any byte other than 1 as DISABLE.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

/**
 * State of the ANC feature; on the wire 1 is ENABLE and 0 DISABLE.
 */
public enum ANCState {
    ENABLE, DISABLE
}
