/*
 * Creates, starts and stops the QTIL feature plugins of one connection, choosing the V3 set or the
 * V1/V2 pair by the GAIA version passed to start. Every plugin shares the one GaiaSender. V1/V2
 * packets reach both legacy plugins through a single receiver registered on that sender. Because
 * start always calls stop first, the fields hold either the V3 set, the V1/V2 pair or nothing.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil;

import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v1v2.packets.V1V2Packet;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.V3Plugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.BasicPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.EqualizerPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.LegacyPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.MusicProcessingPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1v2.V1V2BasicPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1v2.V1V2QTILEqualizerPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3ANCPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3AudioCurationPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3CompositeBasicPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3EarbudPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3HandsetServicePlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3MusicProcessingPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3UpgradePlugin;

import java.util.function.Consumer;

/**
 * Hands out the QTIL plugins of the connected device: the V3 ones on a device of GAIA version 3
 * or more, the V1/V2 basic (legacy) and equalizer plugins on an older one. Every getter gives
 * null while no device is connected or when the device's version has no such plugin.
 */
public class QTILManager {

    private final GaiaSender sender;
    private V3CompositeBasicPlugin v3BasicPlugin;
    private V3ANCPlugin ancPlugin;
    private V3AudioCurationPlugin audioCurationPlugin;
    private V3EarbudPlugin earbudPlugin;
    private V3HandsetServicePlugin handsetServicePlugin;
    private V3MusicProcessingPlugin musicProcessingPlugin;
    private V3UpgradePlugin upgradePlugin;
    private V1V2BasicPlugin legacyPlugin;
    private V1V2QTILEqualizerPlugin equalizerPlugin;
    /**
     * Forwards only V1V2Packet instances, and only while both legacy plugins exist. The fields are
     * read once into locals, so the null check and the two calls use the same references even if
     * stop clears the fields meanwhile.
     */
    private final Consumer<GaiaPacket> v1v2Receiver = packet -> {
        V1V2BasicPlugin legacy = legacyPlugin;
        V1V2QTILEqualizerPlugin equalizer = equalizerPlugin;
        if (packet instanceof V1V2Packet && legacy != null && equalizer != null) {
            legacy.onReceiveGaiaPacket((V1V2Packet) packet);
            equalizer.onReceiveGaiaPacket((V1V2Packet) packet);
        }
    };

    public QTILManager(GaiaSender sender) {
        this.sender = sender;
    }

    public void start(int gaiaVersion) {
        // Stopping first unregisters the receiver and stops any plugins of an earlier session, so
        // calling start twice never leaves two sets running.
        stop();
        // Version 3 and above picks the V3 set; 2, 1, 0 and negative values all pick the V1/V2
        // pair.
        if (gaiaVersion >= 3) {
            v3BasicPlugin = new V3CompositeBasicPlugin(sender);
            ancPlugin = new V3ANCPlugin(sender);
            audioCurationPlugin = new V3AudioCurationPlugin(sender);
            earbudPlugin = new V3EarbudPlugin(sender);
            handsetServicePlugin = new V3HandsetServicePlugin(sender);
            musicProcessingPlugin = new V3MusicProcessingPlugin(sender);
            upgradePlugin = new V3UpgradePlugin(sender);
            // v3Plugins reads the fields just assigned, so it must run after all seven are
            // created.
            for (V3Plugin plugin : v3Plugins()) {
                plugin.start();
            }
        } else {
            legacyPlugin = new V1V2BasicPlugin(sender);
            equalizerPlugin = new V1V2QTILEqualizerPlugin(sender);
            // The receiver key is built from the V1/V2 protocol, the QTIL vendor and 0, the same
            // arguments stop uses, so unregister finds the same entry.
            sender.register(GaiaSender.receiverKey(V1V2Packet.PROTOCOL_VERSION, V3Plugin.QTIL_VENDOR_ID, 0), v1v2Receiver);
            legacyPlugin.start();
            equalizerPlugin.start();
        }
    }

    public void stop() {
        // Null entries are skipped because the V3 fields are null on a V1/V2 session and before
        // any start.
        for (V3Plugin plugin : v3Plugins()) {
            if (plugin != null) {
                plugin.stop();
            }
        }
        // start always sets legacyPlugin and equalizerPlugin together, so one check covers both.
        if (legacyPlugin != null) {
            sender.unregister(GaiaSender.receiverKey(V1V2Packet.PROTOCOL_VERSION, V3Plugin.QTIL_VENDOR_ID, 0), v1v2Receiver);
            legacyPlugin.stop();
            equalizerPlugin.stop();
        }
        // Clearing every field makes each getter return null until the next start.
        v3BasicPlugin = null;
        ancPlugin = null;
        audioCurationPlugin = null;
        earbudPlugin = null;
        handsetServicePlugin = null;
        musicProcessingPlugin = null;
        upgradePlugin = null;
        legacyPlugin = null;
        equalizerPlugin = null;
    }

    /**
     * Builds a new array from the current fields on each call, in creation order; entries are null
     * when the fields are.
     */
    private V3Plugin[] v3Plugins() {
        return new V3Plugin[]{v3BasicPlugin, ancPlugin, audioCurationPlugin, earbudPlugin,
                handsetServicePlugin, musicProcessingPlugin, upgradePlugin};
    }

    public BasicPlugin getBasicPlugin() {
        // Falls back to the V1/V2 plugin, so a caller gets a BasicPlugin on either protocol while
        // started, and null after stop.
        return v3BasicPlugin != null ? v3BasicPlugin : legacyPlugin;
    }

    public LegacyPlugin getLegacyPlugin() {
        return legacyPlugin;
    }

    /**
     * Only a V1/V2 session sets this field; on a V3 session it is null.
     */
    public EqualizerPlugin getEqualizerPlugin() {
        return equalizerPlugin;
    }

    /**
     * Only a V3 session sets this field; on a V1/V2 session it is null.
     */
    public MusicProcessingPlugin getMusicProcessingPlugin() {
        return musicProcessingPlugin;
    }

    public V3ANCPlugin getAncPlugin() {
        return ancPlugin;
    }

    public V3AudioCurationPlugin getAudioCurationPlugin() {
        return audioCurationPlugin;
    }

    public V3EarbudPlugin getEarbudPlugin() {
        return earbudPlugin;
    }

    public V3HandsetServicePlugin getHandsetServicePlugin() {
        return handsetServicePlugin;
    }

    public V3UpgradePlugin getUpgradePlugin() {
        return upgradePlugin;
    }
}
