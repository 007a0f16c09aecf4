/*
 * Adapts a V1/V2 vendor endpoint to the VendorEx interface by handing all packet handling and
 * sending to one V1V2VendorExPlugin built in the constructor. Incoming packets, start and stop are
 * forwarded to the plugin, and outgoing commands and acknowledgements go straight to it.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.vendor;

import android.util.Log;

import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v1v2.V1V2Vendor;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v1v2.packets.V1V2Packet;

public class V1V2VendorEx extends V1V2Vendor implements VendorEx {
    private static final String TAG = "V1V2VendorEx";
    private final V1V2VendorExPlugin plugin;

    public V1V2VendorEx(int vendorID, GaiaSender sender) {
        super(vendorID, sender);
        // Built after super(...) returns, so getVendorId() gives the ID the superclass stored, and
        // the plugin shares this vendor's sender.
        this.plugin = new V1V2VendorExPlugin(getVendorId(), sender);
    }

    @Override
    protected void handlePacket(V1V2Packet packet) {
        this.plugin.onReceiveGaiaPacket(packet);
    }

    @Override
    protected void onStarted() {
        this.plugin.start();
    }

    @Override
    protected void onNotSupported() {
        // Only logs; the plugin is neither started nor stopped on this path.
        Log.d(TAG, "onNotSupported");
    }

    @Override
    protected void onStopped() {
        this.plugin.stop();
    }

    @Override
    public void sendCommand(int command, byte[] payload) {
        this.plugin.sendCommand(command, payload);
    }

    @Override
    public void sendAcknowledgement(int command, boolean ack) {
        this.plugin.sendAcknowledgement(command, ack);
    }


}
