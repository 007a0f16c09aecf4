/*
 * Packets enter through onReceiveGaiaPacket, called by whatever receives this vendor's packets,
 * since this class registers no receiver of its own. Commands leave through send with this plugin
 * as the owner of the pending entry, so the later acknowledgement can be claimed with takePending.
 * start and stop only call onStarted and onStopped once each per change.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.core.v1v2;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v1v2.packets.V1V2ErrorStatus;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v1v2.packets.V1V2Packet;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v1v2.packets.V1V2PacketFactory;


/**
 * Base of the plugins that talk V1/V2 GAIA to one vendor. Acknowledgements are matched to the
 * command this plugin sent and go to onResponse (status SUCCESS) or onError; notifications go to
 * onNotification; commands from the device to onCommand, and are refused when it returns false.
 */
public abstract class V1V2Plugin {

    private final int vendor;
    private final GaiaSender sender;
    /**
     * Guards onStarted and onStopped only; packets are handled whatever its value.
     */
    private boolean started;

    public V1V2Plugin(int vendor, GaiaSender sender) {
        this.vendor = vendor;
        this.sender = sender;
    }

    public int getVendor() {
        return vendor;
    }

    /**
     * Starts the plugin; whoever receives the packets of its vendor hands them to
     * onReceiveGaiaPacket.
     */
    public void start() {
        if (!started) {
            started = true;
            onStarted();
        }
    }

    public void stop() {
        if (started) {
            started = false;
            onStopped();
        }
    }

    public void onReceiveGaiaPacket(V1V2Packet packet) {
        if (packet.isAcknowledgement()) {
            // An acknowledgement with no matching command of this plugin, such as another owner's
            // or one that already timed out, is dropped.
            GaiaPacket sent = sender.takePending(packet, this);
            if (sent == null) {
                return;
            }
            // Both handlers get the sent command as well; any status other than SUCCESS, including
            // UNKNOWN from an empty payload, goes to onError.
            if (packet.getStatus() == V1V2ErrorStatus.SUCCESS) {
                onResponse(packet, (V1V2Packet) sent);
            } else {
                onError(packet, (V1V2Packet) sent);
            }
        } else if (packet.isNotification()) {
            // The boolean returned by onNotification is not used.
            onNotification(packet);
        } else if (!onCommand(packet)) {
            sendAcknowledgement(packet, V1V2ErrorStatus.COMMAND_NOT_SUPPORTED);
        }
    }

    protected void send(V1V2Packet packet) {
        // onFailed gets NO_CONNECTION at once when the write fails, or TIMEOUT after 5000 ms with
        // no reply.
        sender.send(packet, this, this::onFailed);
    }

    protected void sendAcknowledgement(V1V2Packet packet, V1V2ErrorStatus status) {
        // Written without waiting, since an acknowledgement gets no reply; a failed write is only
        // logged by the sender.
        sender.write(V1V2PacketFactory.buildAcknowledgement(packet, status, null));
    }

    protected void sendPacket(int command) {
        send(V1V2PacketFactory.buildPacket(vendor, command));
    }

    /**
     * Sends the command with the value as a single byte.
     */
    protected void sendPacket(int command, int value) {
        // Only the low 8 bits are sent: 0x1FF becomes 0xFF.
        send(V1V2PacketFactory.buildPacket(vendor, command, new byte[]{(byte) value}));
    }

    protected void sendPacket(int command, byte[] payload) {
        send(V1V2PacketFactory.buildPacket(vendor, command, payload));
    }

    protected abstract void onStarted();

    protected abstract void onStopped();

    protected abstract boolean onCommand(V1V2Packet packet);

    protected abstract void onResponse(V1V2Packet response, V1V2Packet sent);

    protected abstract void onError(V1V2Packet error, V1V2Packet sent);

    protected abstract boolean onNotification(V1V2Packet packet);

    protected abstract void onFailed(GaiaPacket packet, Reason reason);
}
