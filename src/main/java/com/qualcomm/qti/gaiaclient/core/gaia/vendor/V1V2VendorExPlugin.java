/*
 * Connects vendor-extension GAIA V1/V2 traffic to the publication system. Outgoing commands and
 * acknowledgements are built with V1V2PacketFactory for this plugin's vendor, and incoming
 * responses, notifications and errors are republished through one VendorExPublisher. That
 * publisher instance, created with the plugin, is registered with the publication manager in
 * onStarted and unregistered in onStopped, so the two lifecycle calls act on the same object.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.vendor;

import android.util.Log;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v1v2.V1V2Plugin;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v1v2.packets.V1V2ErrorStatus;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v1v2.packets.V1V2Packet;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v1v2.packets.V1V2PacketFactory;
import com.qualcomm.qti.gaiaclient.core.publications.vendor.VendorExPublisher;

public class V1V2VendorExPlugin extends V1V2Plugin {
    private static final String TAG = "V1V2VendorExPlugin";
    private final VendorExPublisher mVendorExPublisher = new VendorExPublisher();

    public V1V2VendorExPlugin(int vendor, GaiaSender sender) {
        super(vendor, sender);
    }

    @Override
    protected void onResponse(V1V2Packet response, V1V2Packet request) {
        Log.d(TAG, "[onResponse] commandID: " + response.getCommand());
        // The vendor ID is read from the response packet itself, whereas notifications are
        // published with this plugin's own vendor ID.
        mVendorExPublisher.publishResponse(response.getVendorId(), response.getCommand(),
                response.getResponsePayload());
    }

    @Override
    protected boolean onNotification(V1V2Packet notification) {
        Log.d(TAG, "[onNotification] eventID: " + notification.getEvent());

        this.mVendorExPublisher.publishNotification(this.getVendor(), notification.getEvent(),
                notification.getNotificationPayload());
        // Returns true for every notification, whatever its event ID.
        return true;
    }

    @Override
    protected void onError(V1V2Packet error, V1V2Packet request) {
        Log.d(TAG, "[onError] commandID: " + error.getCommand());
        // The packet's status is turned into a Reason first, so subscribers get a Reason rather
        // than the raw status.
        Reason reason = Reason.valueOf(error.getStatus());
        mVendorExPublisher.publishError(error.getVendorId(), error.getCommand(), reason);
    }

    @Override
    protected void onStarted() {
        Log.d(TAG, "[onStarted]");
        GaiaClientService.getPublicationManager().register(mVendorExPublisher);
    }

    @Override
    protected void onStopped() {
        Log.d(TAG, "[onStopped]");
        GaiaClientService.getPublicationManager().unregister(mVendorExPublisher);
    }

    @Override
    protected boolean onCommand(V1V2Packet command) {
        // Returns false for every incoming command; none is acted on here.
        return false;
    }

    @Override
    protected void onFailed(GaiaPacket undeliveredPacket, Reason reason) {

    }

    /**
     * Package-private entry used by V1V2VendorEx; the packet carries getVendor(), the given
     * command ID and the payload unchanged.
     */
    void sendCommand(int command, byte[] payload) {
        Log.d(TAG, "send VendorEx Command: " + command);
        this.send(V1V2PacketFactory.buildPacket(getVendor(), command, payload));
    }

    void sendAcknowledgement(int command, boolean ack) {
        // true maps to SUCCESS and false to COMMAND_NOT_SUPPORTED, so no other status can be sent
        // through this method. The packet handed to the base sendAcknowledgement has no payload
        // and carries only the vendor and command ID.
        V1V2ErrorStatus status = ack ? V1V2ErrorStatus.SUCCESS : V1V2ErrorStatus.COMMAND_NOT_SUPPORTED;
        this.sendAcknowledgement(V1V2PacketFactory.buildPacket(getVendor(), command), status);
    }


}
