/*
 * Unpacks the OTA state notification and forwards the state and code to the registered OtaManager;
 * bytes widen with sign, and a missing code byte becomes 0.
 */
package com.galvozo.fota.cmd.notification;

import com.galvozo.devicemanager.DeviceCommManager;
import com.galvozo.fota.OtaManager;

/**
 * Decodes the OTA state notification (0xA3): [state][error code, only with STATE_ERROR].
 */
public class OtaStateNotificationCallable implements DeviceCommManager.NotificationCallable<OtaManager> {

    @Override
    public void call(byte[] payload, OtaManager otaManager) {
        otaManager.onOtaStateChanged(payload[0], payload.length > 1 ? payload[1] : 0);
    }
}
