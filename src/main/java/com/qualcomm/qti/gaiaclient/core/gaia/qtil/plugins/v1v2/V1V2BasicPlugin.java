/*
 * Handles device information, battery and user-action features for a V1/V2 device of the QTIL
 * vendor. Requests go out through sendPacket. Replies arrive in onResponse, onError or
 * onNotification from V1V2Plugin and fan out to three publishers, which are registered with the
 * publication manager between onStarted and onStopped. Error replies and other failures of a sent
 * packet all end in onFailed. That method works out which publisher to report to from the sent
 * command and the first byte of its payload.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1v2;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.BatteryInfo;
import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v1v2.V1V2Plugin;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v1v2.packets.V1V2Packet;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.V3Plugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.BasicPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.LegacyPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3BasicPlugin;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.BatteryInfoPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.CorePublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.UserActionPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.DeviceInformationSubscriber;
import com.qualcomm.qti.gaiaclient.core.utils.BytesUtils;

/**
 * Device information, battery and device events of a V1/V2 device (QTIL vendor).
 * <ul>
 * <li>0x0300 + DeviceInfo ordinal gets that item (0x0300 is the GAIA version, [u8]).</li>
 * <li>0x0305 gets the battery level [u8 %].</li>
 * <li>0x4001 REGISTER [event u8][parameters] and 0x4002 CANCEL [event u8] switch the notification
 * of an event; events: 1 battery level [level u8] (parameters [low u8][high u8]: notified when the
 * level leaves that window), 2 charger connection [1/0], 3 battery charged, 4 user action
 * [action u16].</li>
 * </ul>
 */
public class V1V2BasicPlugin extends V1V2Plugin implements BasicPlugin, LegacyPlugin {
    /**
     * Base of a range of commands: adding a DeviceInfo ordinal gives that item's command, and
     * infoOf reverses the addition.
     */
    public static final int COMMAND_GET_DEVICE_INFO = 0x0300;
    private static final int COMMAND_GET_BATTERY_LEVEL = 0x0305;
    private static final int COMMAND_REGISTER_NOTIFICATION = 0x4001;
    private static final int COMMAND_CANCEL_NOTIFICATION = 0x4002;
    /**
     * Each event number serves as the first payload byte of register and cancel commands, and as
     * the event of an incoming notification.
     */
    private static final int EVENT_BATTERY_LEVEL = 1;
    private static final int EVENT_CHARGER_CONNECTION = 2;
    private static final int EVENT_BATTERY_CHARGED = 3;
    private static final int EVENT_USER_ACTION = 4;

    /**
     * There is one publisher per subscription kind; each is registered only while the plugin is
     * started.
     */
    private final CorePublisher<DeviceInformationSubscriber> infoPublisher =
            new CorePublisher<>(CoreSubscription.DEVICE_INFORMATION);
    private final BatteryInfoPublisher batteryPublisher = new BatteryInfoPublisher();
    private final UserActionPublisher userActionPublisher = new UserActionPublisher();

    public V1V2BasicPlugin(GaiaSender sender) {
        super(V3Plugin.QTIL_VENDOR_ID, sender);
    }

    @Override
    public void fetchDeviceInformation(DeviceInfo info) {
        // Ordinal 0 sends 0x0300 and ordinal 2 sends 0x0302.
        sendPacket(COMMAND_GET_DEVICE_INFO + info.ordinal());
    }

    @Override
    public void getCurrentBattery() {
        sendPacket(COMMAND_GET_BATTERY_LEVEL);
    }

    @Override
    public void registerBatteryUpdateNotification(int minimum, int maximum) {
        // Both bounds are clamped to 0..255 to fit a byte: a minimum of -5 becomes 0 and a maximum
        // of 300 becomes 255. The payload is then event 1, low bound, high bound.
        sendPacket(COMMAND_REGISTER_NOTIFICATION, new byte[]{EVENT_BATTERY_LEVEL,
                (byte) Math.max(0, Math.min(minimum, 0xFF)), (byte) Math.max(0, Math.min(maximum, 0xFF))});
    }

    @Override
    public void cancelBatteryUpdateNotification() {
        sendPacket(COMMAND_CANCEL_NOTIFICATION, EVENT_BATTERY_LEVEL);
    }

    @Override
    public void fetchAppVersion() {
        // The application version is one DeviceInfo item, so its reply is decoded and published
        // like any other info item.
        fetchDeviceInformation(DeviceInfo.APPLICATION_VERSION);
    }

    @Override
    public void registerBatteryChargedNotification() {
        // The event number goes as the payload; onFailed later reads it back from the first
        // payload byte to route a failure.
        sendPacket(COMMAND_REGISTER_NOTIFICATION, EVENT_BATTERY_CHARGED);
    }

    @Override
    public void cancelBatteryChargedNotification() {
        sendPacket(COMMAND_CANCEL_NOTIFICATION, EVENT_BATTERY_CHARGED);
    }

    @Override
    public void registerChargerConnectionNotification() {
        sendPacket(COMMAND_REGISTER_NOTIFICATION, EVENT_CHARGER_CONNECTION);
    }

    @Override
    public void cancelChargerConnectionNotification() {
        sendPacket(COMMAND_CANCEL_NOTIFICATION, EVENT_CHARGER_CONNECTION);
    }

    @Override
    public void registerUserActionNotification() {
        sendPacket(COMMAND_REGISTER_NOTIFICATION, EVENT_USER_ACTION);
    }

    @Override
    public void cancelUserActionNotification() {
        sendPacket(COMMAND_CANCEL_NOTIFICATION, EVENT_USER_ACTION);
    }

    @Override
    protected void onStarted() {
        // Registering here and unregistering in onStopped means subscribers hear nothing from a
        // stopped plugin.
        GaiaClientService.getPublicationManager().register(infoPublisher);
        GaiaClientService.getPublicationManager().register(batteryPublisher);
        GaiaClientService.getPublicationManager().register(userActionPublisher);
    }

    @Override
    protected void onStopped() {
        GaiaClientService.getPublicationManager().unregister(infoPublisher);
        GaiaClientService.getPublicationManager().unregister(batteryPublisher);
        GaiaClientService.getPublicationManager().unregister(userActionPublisher);
    }

    @Override
    protected boolean onCommand(V1V2Packet packet) {
        // Claims no incoming command: false for every packet.
        return false;
    }

    /**
     * Subtracts the base: 0x0302 gives DeviceInfo.values()[2]. Commands below 0x0300, or past the
     * last DeviceInfo item, give null.
     */
    private static DeviceInfo infoOf(int command) {
        int index = command - COMMAND_GET_DEVICE_INFO;
        return index >= 0 && index < DeviceInfo.values().length ? DeviceInfo.values()[index] : null;
    }

    @Override
    protected void onResponse(V1V2Packet response, V1V2Packet sent) {
        byte[] data = response.getResponsePayload();
        // Info commands are matched first, so a battery reply is recognized only when its command
        // falls outside the info range.
        DeviceInfo info = infoOf(response.getCommand());
        if (info != null) {
            // Decoding is shared with V3BasicPlugin, so both protocols publish the same value
            // types. A null result means the payload could not be decoded, and it is reported as
            // MALFORMED_REQUEST.
            Object value = V3BasicPlugin.decodeDeviceInfo(info, data);
            if (value != null) {
                infoPublisher.publish(s -> s.onInfo(info, value));
            } else {
                infoPublisher.publish(s -> s.onError(info, Reason.MALFORMED_REQUEST));
            }
        } else if (response.getCommand() == COMMAND_GET_BATTERY_LEVEL && data.length > 0) {
            batteryPublisher.publishBatteryLevel(BytesUtils.getUINT8(data[0]));
        }
    }

    @Override
    protected void onError(V1V2Packet error, V1V2Packet sent) {
        // The error status is mapped to a Reason and reported through the same routing as any
        // other failure of the sent packet.
        onFailed(sent, Reason.valueOf(error.getStatus()));
    }

    @Override
    protected boolean onNotification(V1V2Packet packet) {
        byte[] data = packet.getNotificationPayload();
        // The four known events return true even when their data is too short to publish, so they
        // count as handled; any other event returns false.
        switch (packet.getEvent()) {
            case EVENT_BATTERY_LEVEL:
                if (data.length > 0) {
                    batteryPublisher.publishBatteryLevel(BytesUtils.getUINT8(data[0]));
                }
                return true;
            case EVENT_CHARGER_CONNECTION:
                if (data.length > 0) {
                    // Only a byte of exactly 1 reads as connected; 0, 2 or any other value reads
                    // as not connected.
                    batteryPublisher.publishChargerConnection(data[0] == 1);
                }
                return true;
            case EVENT_BATTERY_CHARGED:
                batteryPublisher.publishBatteryCharged();
                return true;
            case EVENT_USER_ACTION:
                // A user action needs at least two bytes, read as one unsigned 16-bit value from
                // offset 0.
                if (data.length > 1) {
                    userActionPublisher.publishEvent(BytesUtils.getUINT16(data, 0));
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onFailed(GaiaPacket packet, Reason reason) {
        // Failures of packets that are not V1V2Packet instances are ignored.
        if (!(packet instanceof V1V2Packet)) {
            return;
        }
        V1V2Packet sent = (V1V2Packet) packet;
        // Routing follows the request kinds: info commands first, then the battery read, then
        // register or cancel commands, told apart by their first payload byte.
        DeviceInfo info = infoOf(sent.getCommand());
        if (info != null) {
            infoPublisher.publish(s -> s.onError(info, reason));
        } else if (sent.getCommand() == COMMAND_GET_BATTERY_LEVEL) {
            batteryPublisher.publishError(BatteryInfo.LEVEL, reason);
        } else if (sent.getPayload().length > 0 && sent.getPayload()[0] == EVENT_USER_ACTION) {
            userActionPublisher.publishError(reason);
        } else if (sent.getPayload().length > 0) {
            int event = sent.getPayload()[0];
            // Event 1 maps to LEVEL and event 2 to CHARGER_CONNECTION; any other byte, such as 3,
            // falls to CHARGED.
            batteryPublisher.publishError(event == EVENT_BATTERY_LEVEL ? BatteryInfo.LEVEL
                    : event == EVENT_CHARGER_CONNECTION ? BatteryInfo.CHARGER_CONNECTION : BatteryInfo.CHARGED, reason);
        }
    }
}
