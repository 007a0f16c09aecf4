/*
 * Common way to ask for one device information item, implemented by the V1/V2 basic plugin and the
 * V3 basic plugin alike.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;

/**
 * The plugin of the basic feature: it reads the device information, published under
 * DEVICE_INFORMATION.
 */
public interface BasicPlugin {
    void fetchDeviceInformation(DeviceInfo info);
}
