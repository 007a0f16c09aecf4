/*
 * Three ANC items; by the wire rule above, getting LEAKTHROUGH_GAIN is command 2 and setting it is
 * command 0x12.
 */
package com.qualcomm.qti.gaiaclient.core.data;

/**
 * ANC items; values: ANC_STATE ANCState, ANC_MODE Integer, LEAKTHROUGH_GAIN Gain. On the wire a get is the ordinal and a set is 0x10 | ordinal.
 */
public enum ANCInfo {
    ANC_STATE, ANC_MODE, LEAKTHROUGH_GAIN
}
