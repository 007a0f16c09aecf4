/*
 * Handset multipoint setting; keep SINGLE_POINT first so that its position matches wire value 0.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

/**
 * Handset multipoint setting; on the wire 0 is SINGLE_POINT and 1 MULTI_POINT.
 */
public enum MultipointType {
    SINGLE_POINT, MULTI_POINT
}
