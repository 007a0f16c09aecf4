/*
 * Unlike V1V2Plugin, it registers its own receiver on the sender under key (1, vendorId, 0) while
 * started, so it receives packets only between start and stop. GaiaManager calls start once the
 * version is known, stop when the link goes down, and notSupported when the version could not be
 * read.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.core.v1v2;

import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v1v2.packets.V1V2Packet;

import java.util.function.Consumer;

/**
 * A vendor registered with the GAIA manager: it receives every V1/V2 packet of its vendor id while
 * the link is up. onNotSupported is called instead of onStarted when the device's GAIA version
 * could not be read.
 */
public abstract class V1V2Vendor {

    private final int vendorId;
    private final GaiaSender sender;
    private boolean started;
    /**
     * Held in a field so stop removes the very object that start added; non-V1/V2 packets are
     * filtered out as well.
     */
    private final Consumer<GaiaPacket> receiver = packet -> {
        if (packet instanceof V1V2Packet) {
            handlePacket((V1V2Packet) packet);
        }
    };

    public V1V2Vendor(int vendorId, GaiaSender sender) {
        this.vendorId = vendorId;
        this.sender = sender;
    }

    public int getVendorId() {
        return vendorId;
    }

    public void start() {
        if (!started) {
            started = true;
            sender.register(GaiaSender.receiverKey(V1V2Packet.PROTOCOL_VERSION, vendorId, 0), receiver);
            onStarted();
        }
    }

    public void stop() {
        if (started) {
            started = false;
            sender.unregister(GaiaSender.receiverKey(V1V2Packet.PROTOCOL_VERSION, vendorId, 0), receiver);
            onStopped();
        }
    }

    /**
     * No started check, so onNotSupported runs on every call, even for a started vendor.
     */
    public void notSupported() {
        onNotSupported();
    }

    protected abstract void handlePacket(V1V2Packet packet);

    protected abstract void onStarted();

    protected abstract void onNotSupported();

    protected abstract void onStopped();
}
