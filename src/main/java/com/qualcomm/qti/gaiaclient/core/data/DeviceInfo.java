/*
 * Five device information items; on a V3 device getting PRODUCT_ID is command 4, while GaiaManager
 * reads and publishes GAIA_VERSION itself through a V1/V2 command.
 */
package com.qualcomm.qti.gaiaclient.core.data;

/**
 * Items of device information; the value published for each: GAIA_VERSION Integer, APPLICATION_VERSION String, SERIAL_NUMBER String, VARIANT_NAME String, PRODUCT_ID Integer. On a V3 device the command id of each get is its ordinal.
 */
public enum DeviceInfo {
    GAIA_VERSION, APPLICATION_VERSION, SERIAL_NUMBER, VARIANT_NAME, PRODUCT_ID
}
