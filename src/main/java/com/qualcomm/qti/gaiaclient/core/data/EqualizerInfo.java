/*
 * Five equalizer item kinds, with ordinals 0 to 4 in declared order.
 */
package com.qualcomm.qti.gaiaclient.core.data;

/**
 * Equalizer items published by EqualizerPublisher.
 */
public enum EqualizerInfo {
    BASS_BOOST_STATE, EQ_CONTROL_STATE, EQ_PARAMETER, EQ_GROUP_PARAMETER, USER_EQ_CONTROL_STATE
}
