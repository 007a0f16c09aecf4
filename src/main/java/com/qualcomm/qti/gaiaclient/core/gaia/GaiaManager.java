/*
 * Ties the RFCOMM transport to the shared sender and to the QTIL and vendor plugins, and holds the
 * one piece of session state, gaiaVersion. On a connected state the sender gets its write link,
 * the state is published, and the version request goes out with this manager as its owner.
 * Received frames go to the sender's dispatch, which hands the acknowledgement to onVersionReply
 * through the receiver registered under versionKey. A good reply starts QTIL at that version and
 * then every vendor; a failed status, a timeout or a write failure calls notSupported on the
 * vendors instead. A lost link or release resets everything, so the next connection starts again
 * from version 0.
 */
package com.qualcomm.qti.gaiaclient.core.gaia;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.bluetooth.RfcommTransport;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.Link;
import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v1v2.V1V2Vendor;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v1v2.packets.V1V2ErrorStatus;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v1v2.packets.V1V2Packet;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v1v2.packets.V1V2PacketFactory;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.V3Plugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1v2.V1V2BasicPlugin;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.CoreSubscription;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.CorePublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.ConnectionSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.DeviceInformationSubscriber;
import com.qualcomm.qti.gaiaclient.core.utils.BytesUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Runs the GAIA session over the transport: it publishes the connection state, asks a newly
 * connected device for its GAIA version (the V1/V2 QTIL command 0x0300, which every device
 * answers with [status][version u8]), then starts the plugins of that version and the registered
 * vendors and publishes the version as DeviceInfo.GAIA_VERSION.
 */
public class GaiaManager implements RfcommTransport.Listener {

    private final GaiaSender sender = new GaiaSender();
    /**
     * QTIL plugins and vendors share this sender, so they write on the same link and their
     * commands wait in the same pending list.
     */
    private final QTILManager qtilManager = new QTILManager(sender);
    private final RfcommTransport transport = new RfcommTransport(this);
    /**
     * Copy-on-write so registerVendor can add a vendor while a loop over the vendors is running.
     */
    private final List<V1V2Vendor> vendors = new CopyOnWriteArrayList<>();
    private final CorePublisher<ConnectionSubscriber> connectionPublisher =
            new CorePublisher<>(CoreSubscription.CONNECTION);
    private final CorePublisher<DeviceInformationSubscriber> deviceInfoPublisher =
            new CorePublisher<>(CoreSubscription.DEVICE_INFORMATION);
    /**
     * Key of V1/V2 packets of the QTIL vendor with feature 0: (1 << 32) | (0x000A << 16) gives
     * 0x1000A0000.
     */
    private final long versionKey = GaiaSender.receiverKey(V1V2Packet.PROTOCOL_VERSION, V3Plugin.QTIL_VENDOR_ID, 0);
    /**
     * Held in a field so unregister is given the same object that register added; a method
     * reference built anew each time might not equal the first one.
     */
    private final Consumer<GaiaPacket> versionReceiver = this::onVersionReply;
    /**
     * 0 until a successful reply sets it, and set back to 0 by onLinkDown.
     */
    private int gaiaVersion;

    public GaiaSender getSender() {
        return sender;
    }

    public QTILManager getQtilManager() {
        return qtilManager;
    }

    public RfcommTransport getTransport() {
        return transport;
    }

    /**
     * The GAIA version of the connected device, 0 while it is not known.
     */
    public int getGaiaVersion() {
        return gaiaVersion;
    }

    /**
     * A vendor added after the version is known starts at once; one added earlier waits for
     * onVersionReply to start it. Adding a vendor twice puts it in the list twice, but its own
     * started flag keeps onStarted from running twice.
     */
    public void registerVendor(V1V2Vendor vendor) {
        vendors.add(vendor);
        if (gaiaVersion > 0) {
            vendor.start();
        }
    }

    /**
     * Registers both publishers so that connection and version events reach subscribers.
     */
    public void prepare(Context context, PublicationManager publicationManager) {
        transport.setContext(context);
        publicationManager.register(connectionPublisher);
        publicationManager.register(deviceInfoPublisher);
    }

    /**
     * Calls onLinkDown directly instead of waiting for a DISCONNECTED callback, so the vendors are
     * stopped before the list is cleared; a later DISCONNECTED only repeats the reset.
     */
    public void release(PublicationManager publicationManager) {
        transport.disconnect();
        onLinkDown();
        vendors.clear();
        publicationManager.unregister(connectionPublisher);
        publicationManager.unregister(deviceInfoPublisher);
    }

    @Override
    public void onStateChanged(Link link, ConnectionState state) {
        // The link is set before the state is published, so a subscriber that sends on CONNECTED
        // already has a link to write on.
        if (state == ConnectionState.CONNECTED) {
            sender.setLink(transport::write);
        } else if (state == ConnectionState.DISCONNECTED) {
            // The reset runs before publication, so subscribers told of DISCONNECTED already see
            // version 0; other states leave the link as it is.
            onLinkDown();
        }
        connectionPublisher.publish(s -> s.onConnectionStateChanged(link, state));
        // The receiver is registered before the request is sent, so the reply finds it under
        // versionKey.
        if (state == ConnectionState.CONNECTED) {
            sender.register(versionKey, versionReceiver);
            // A write failure (NO_CONNECTION, reported inside send) and a reply missing after 5000
            // ms (TIMEOUT) both end in onVersionUnknown.
            sender.send(V1V2PacketFactory.buildPacket(V3Plugin.QTIL_VENDOR_ID, V1V2BasicPlugin.COMMAND_GET_DEVICE_INFO),
                    this, (packet, reason) -> onVersionUnknown(reason));
        }
    }

    @Override
    public void onConnectionError(Link link, BluetoothStatus status) {
        connectionPublisher.publish(s -> s.onConnectionError(link, status));
    }

    @Override
    public void onFrame(byte[] frame) {
        // Every frame goes through the sender; QTIL V1/V2 frames reach onVersionReply only while
        // versionKey is registered.
        sender.dispatch(frame);
    }

    private void onVersionReply(GaiaPacket packet) {
        V1V2Packet reply = (V1V2Packet) packet;
        // Only an acknowledgement of the request this manager sent is used, and takePending also
        // cancels its timeout; other packets arriving under this key are ignored here.
        if (!reply.isAcknowledgement() || sender.takePending(reply, this) == null) {
            return;
        }
        byte[] data = reply.getResponsePayload();
        // A failed status, or SUCCESS with no byte after it, counts as unknown: SUCCESS with an
        // empty response gives code 0, which Reason maps to UNKNOWN.
        if (reply.getStatus() != V1V2ErrorStatus.SUCCESS || data.length < 1) {
            onVersionUnknown(Reason.valueOf(reply.getStatus()));
            return;
        }
        sender.unregister(versionKey, versionReceiver);
        // Reads one unsigned byte, so the payload [0x00][0x03] gives version 3.
        gaiaVersion = BytesUtils.getUINT8(data[0]);
        // QTIL starts before the vendors.
        qtilManager.start(gaiaVersion);
        for (V1V2Vendor vendor : vendors) {
            vendor.start();
        }
        // Copied to a local so the lambda publishes this value even if the field is reset before
        // it runs.
        int version = gaiaVersion;
        deviceInfoPublisher.publish(s -> s.onInfo(DeviceInfo.GAIA_VERSION, version));
    }

    /**
     * Leaves gaiaVersion at 0, so a vendor registered later is not started; notSupported is called
     * on every current vendor, with no started check.
     */
    private void onVersionUnknown(Reason reason) {
        sender.unregister(versionKey, versionReceiver);
        for (V1V2Vendor vendor : vendors) {
            vendor.notSupported();
        }
        deviceInfoPublisher.publish(s -> s.onError(DeviceInfo.GAIA_VERSION, reason));
    }

    /**
     * The link is dropped before the pending commands are cleared, so nothing new is written;
     * clearing cancels their timeouts, so no TIMEOUT reaches a plugin after the link is gone. The
     * stop calls do nothing on plugins that were never started.
     */
    private void onLinkDown() {
        sender.setLink(null);
        sender.clear();
        sender.unregister(versionKey, versionReceiver);
        gaiaVersion = 0;
        qtilManager.stop();
        for (V1V2Vendor vendor : vendors) {
            vendor.stop();
        }
    }
}
