/*
 * The primary earbud side; keep LEFT first so that its position matches wire value 0.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

/**
 * Which side the primary earbud is on; on the wire 0 is LEFT and 1 RIGHT.
 */
public enum EarbudPosition {
    LEFT, RIGHT
}
