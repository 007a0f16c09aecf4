package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

/**
 * Interface defining common commands that can be sent over GAIA to interact
 * with a device related to battery, application version and device events.
 */
public interface LegacyPlugin {
    /**
     * Ask for the current device's battery level.
     */
    void getCurrentBattery();

    /**
     * Start receiving notifications about the device's battery level.
     *
     * @param minimum The minimum interval to be between two notifications.
     * @param maximum The maximum interval to be between two notifications.
     */
    void registerBatteryUpdateNotification(int minimum, int maximum);

    /**
     * Cancel notifications about the device's battery level.
     */
    void cancelBatteryUpdateNotification();

    /**
     * Ask for the device application's version number.
     */
    void fetchAppVersion();

    /**
     * Ask for receiving notifications about Bluetooth device's "battery is being charged" event.
     */
    void registerBatteryChargedNotification();

    /**
     * Cancel receiving notifications about Bluetooth device's "battery is being charged" event.
     */
    void cancelBatteryChargedNotification();

    /**
     * Ask for receiving notifications about Bluetooth device having been plugged to or unplugged from a power source.
     */
    void registerChargerConnectionNotification();

    /**
     * Cancel receiving notifications about Bluetooth device having been plugged to or unplugged from a power source.
     */
    void cancelChargerConnectionNotification();

    /**
     * Ask for receiving notifications about user actions performed on the Bluetooth device.
     */
    void registerUserActionNotification();

    /**
     * Cancel receiving notifications about user actions performed on the Bluetooth device.
     */
    void cancelUserActionNotification();
}
