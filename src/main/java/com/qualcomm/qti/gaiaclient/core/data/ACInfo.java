/*
 * Enum of three audio curation items, with ordinals 0, 1 and 2 in declared order.
 */
package com.qualcomm.qti.gaiaclient.core.data;

/**
 * Audio curation items; values: AC_FEATURE_STATE ACFeatureState, MODE ACMode, GAIN ACGain.
 */
public enum ACInfo {
    AC_FEATURE_STATE, MODE, GAIN
}
