/*
 * Three earbud items; getting SECONDARY_EARBUD_CONNECTION_STATE is command 2, so reordering the
 * constants changes the wire ids.
 */
package com.qualcomm.qti.gaiaclient.core.data;

/**
 * Earbud items; values: EARBUD_POSITION EarbudPosition, SECONDARY_SERIAL_NUMBER String, SECONDARY_EARBUD_CONNECTION_STATE Boolean. On the wire a get is the ordinal.
 */
public enum EarbudInfo {
    EARBUD_POSITION, SECONDARY_SERIAL_NUMBER, SECONDARY_EARBUD_CONNECTION_STATE
}
