/*
 * Each instance owns one receiver on the sender under key (3, vendorId, feature), and it is the
 * owner of the commands it sends, so only its own responses and errors pass takePending. start
 * registers the receiver, then the publisher with the service's PublicationManager, then calls
 * onStarted; stop removes the receiver and runs onStopped before the publisher is unregistered.
 * Subclasses send through sendPacket and get results through the four abstract handlers.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.core.v3;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ErrorPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.NotificationPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.V3Packet;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;

import java.util.function.Consumer;

/**
 * Base of the plugins of one V3 feature. While started it receives the packets of its vendor and
 * feature: a response or an error is matched to the command this plugin sent, a notification goes
 * to onNotification. The publisher given to it is registered while it is started.
 */
public abstract class V3Plugin {
    /**
     * Vendor id of the features of the QTIL plugins, in V1/V2 and in V3 packets.
     */
    public static final int QTIL_VENDOR_ID = 0x000A;

    private final int vendorId;
    private final int feature;
    private final GaiaSender sender;
    private final Publisher<?> publisher;
    private boolean started;
    /**
     * A field so that stop removes the same object that start added.
     */
    private final Consumer<GaiaPacket> receiver = packet -> {
        if (packet instanceof V3Packet) {
            onReceiveGaiaPacket((V3Packet) packet);
        }
    };

    protected V3Plugin(int vendorId, int feature, GaiaSender sender) {
        // With no publisher, start and stop touch only the receiver and the hooks.
        this(vendorId, feature, sender, null);
    }

    protected V3Plugin(int vendorId, int feature, GaiaSender sender, Publisher<?> publisher) {
        this.vendorId = vendorId;
        this.feature = feature;
        this.sender = sender;
        this.publisher = publisher;
    }

    public int getFeature() {
        return feature;
    }

    public void start() {
        if (!started) {
            started = true;
            sender.register(GaiaSender.receiverKey(V3Packet.PROTOCOL_VERSION, vendorId, feature), receiver);
            if (publisher != null) {
                // Registered before onStarted runs.
                GaiaClientService.getPublicationManager().register(publisher);
            }
            onStarted();
        }
    }

    public void stop() {
        if (started) {
            started = false;
            sender.unregister(GaiaSender.receiverKey(V3Packet.PROTOCOL_VERSION, vendorId, feature), receiver);
            // onStopped runs while the publisher is still registered.
            onStopped();
            if (publisher != null) {
                GaiaClientService.getPublicationManager().unregister(publisher);
            }
        }
    }

    public void onReceiveGaiaPacket(V3Packet packet) {
        // Notifications are not matched to any command, so they arrive even when nothing is
        // pending.
        if (packet instanceof NotificationPacket) {
            onNotification((NotificationPacket) packet);
            return;
        }
        // Any other V3 packet type is ignored.
        if (!(packet instanceof ResponsePacket) && !(packet instanceof ErrorPacket)) {
            return;
        }
        // A response or error with no pending command of this plugin, including one that arrives
        // after its timeout, is dropped.
        GaiaPacket sent = sender.takePending(packet, this);
        if (sent == null) {
            return;
        }
        if (packet instanceof ResponsePacket) {
            onResponse((ResponsePacket) packet, (CommandPacket) sent);
        } else {
            onError((ErrorPacket) packet, (CommandPacket) sent);
        }
    }

    protected GaiaSender getSender() {
        return sender;
    }

    protected void sendPacket(int command) {
        // An empty array rather than null.
        sendPacket(command, new byte[0]);
    }

    /**
     * Sends the command with the value as a single byte.
     */
    protected void sendPacket(int command, int value) {
        // Only the low 8 bits are sent: 300 goes out as 0x2C.
        sendPacket(command, new byte[]{(byte) value});
    }

    protected void sendPacket(int command, byte[] payload) {
        // Failures reach onFailed with NO_CONNECTION at once or with TIMEOUT after 5000 ms.
        sender.send(new CommandPacket(vendorId, feature, command, payload), this, this::onFailed);
    }

    /**
     * Empty defaults; subclasses override only the hooks they need.
     */
    protected void onStarted() {
    }

    protected void onStopped() {
    }

    protected abstract void onResponse(ResponsePacket response, CommandPacket command);

    protected abstract void onError(ErrorPacket error, CommandPacket command);

    protected abstract void onNotification(NotificationPacket packet);

    protected abstract void onFailed(GaiaPacket packet, Reason reason);
}
