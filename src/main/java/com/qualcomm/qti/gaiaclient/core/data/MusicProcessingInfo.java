/*
 * Four music processing items with ordinals 0 to 3 in declared order; reordering them changes
 * those numbers.
 */
package com.qualcomm.qti.gaiaclient.core.data;

/**
 * Music processing items; values: AVAILABLE_PRE_SETS List of PreSet, SELECTED_SET PreSet, USER_SET_CONFIGURATION List of BandInfo, BAND_CHANGE int[] of band ids.
 */
public enum MusicProcessingInfo {
    AVAILABLE_PRE_SETS, SELECTED_SET, USER_SET_CONFIGURATION, BAND_CHANGE
}
