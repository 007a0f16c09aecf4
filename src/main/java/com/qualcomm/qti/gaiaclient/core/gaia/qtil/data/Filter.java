/*
 * Filter types in wire order, from BYPASS as 0 to PARAMETRIC_EQUALIZER as 13, so reordering the
 * constants changes the encoding.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

/**
 * Filter types of a music processing band; on the wire a filter is its ordinal.
 */
public enum Filter {
    BYPASS, LOW_PASS_1, HIGH_PASS_1, ALL_PASS_1, LOW_SHELF_1, HIGH_SHELF_1, TILT_1, LOW_PASS_2, HIGH_PASS_2, ALL_PASS_2, LOW_SHELF_2, HIGH_SHELF_2, TILT_2, PARAMETRIC_EQUALIZER
}
