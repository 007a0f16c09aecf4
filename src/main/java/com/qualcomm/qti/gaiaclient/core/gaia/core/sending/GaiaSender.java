/*
 * Two tables drive the sender: a pending list of commands waiting for replies, each with a timeout
 * posted on a main-looper Handler, and a receivers map from receiverKey keys to listeners. send
 * writes and then adds a Pending entry; dispatch parses a frame and calls every receiver under the
 * packet's key. A receiver then calls takePending with its own owner to claim the command the
 * reply answers, which also cancels that timeout. clear drops all pending commands without calling
 * their failure callbacks.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.core.sending;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * The plugins' access to the GAIA link. It writes packets, keeps each command that waits for a
 * reply until the reply comes or REPLY_TIMEOUT_MS passes (then the command fails with TIMEOUT),
 * and hands each received packet to the receivers registered for its vendor (V1/V2) or its
 * vendor and feature (V3). Everything runs on the main thread.
 */
public class GaiaSender {
    private static final String TAG = "GaiaSender";
    public static final long REPLY_TIMEOUT_MS = 5000;

    /**
     * Writes one frame on the link; false when it could not be written.
     */
    public interface Link {
        boolean write(byte[] frame);
    }

    /**
     * One command waiting for its reply, and also its own timeout task; it keeps the list so run
     * can tell whether a reply already took it.
     */
    private static final class Pending implements Runnable {
        final GaiaPacket packet;
        final Object owner;
        final BiConsumer<GaiaPacket, Reason> onFailed;
        final List<Pending> list;

        Pending(GaiaPacket packet, Object owner, BiConsumer<GaiaPacket, Reason> onFailed, List<Pending> list) {
            this.packet = packet;
            this.owner = owner;
            this.onFailed = onFailed;
            this.list = list;
        }

        @Override
        public void run() {
            // remove returns false when takePending or clear took the entry first, so a late
            // timeout never reports a failure as well.
            if (list.remove(this)) {
                Log.w(TAG, "no reply to " + packet);
                onFailed.accept(packet, Reason.TIMEOUT);
            }
        }
    }

    /**
     * Timeouts run on the main looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write so takePending can remove an entry while it iterates.
     */
    private final List<Pending> pending = new CopyOnWriteArrayList<>();
    private final Map<Long, List<Consumer<GaiaPacket>>> receivers = new ConcurrentHashMap<>();
    /**
     * Volatile so a link set on one thread is seen by write on another.
     */
    private volatile Link link;

    public void setLink(Link link) {
        this.link = link;
    }

    public boolean isConnected() {
        return link != null;
    }

    /**
     * Key under which V1/V2 packets of a vendor, or V3 packets of a vendor's feature, are received.
     */
    public static long receiverKey(int protocolVersion, int vendorId, int feature) {
        // Puts the version at bit 32 and up, the vendor in bits 16 to 31 and the feature in the
        // low bits: version 3, vendor 0x000A and feature 1 give 0x3000A0001. V1/V2 callers pass
        // feature 0.
        return ((long) protocolVersion << 32) | ((long) vendorId << 16) | feature;
    }

    public void register(long key, Consumer<GaiaPacket> receiver) {
        // Several receivers can share a key and each gets every packet; adding the same receiver
        // twice makes it receive each packet twice.
        receivers.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(receiver);
    }

    public void unregister(long key, Consumer<GaiaPacket> receiver) {
        // Removes one occurrence; an empty list stays in the map, and dispatch treats it like a
        // missing one.
        List<Consumer<GaiaPacket>> list = receivers.get(key);
        if (list != null) {
            list.remove(receiver);
        }
    }

    /**
     * Sends a command that waits for a reply; onFailed is called with NO_CONNECTION when the
     * packet cannot be written and with TIMEOUT when no reply comes.
     */
    public void send(GaiaPacket packet, Object owner, BiConsumer<GaiaPacket, Reason> onFailed) {
        // NO_CONNECTION is reported before send returns, and no timeout is posted.
        if (!write(packet)) {
            onFailed.accept(packet, Reason.NO_CONNECTION);
            return;
        }
        Pending entry = new Pending(packet, owner, onFailed, pending);
        pending.add(entry);
        // The timer starts after the write, and each pending command has its own countdown.
        handler.postDelayed(entry, REPLY_TIMEOUT_MS);
    }

    /**
     * Sends a packet that gets no reply (an acknowledgement, a data chunk).
     */
    public boolean write(GaiaPacket packet) {
        // The field is read once, so a setLink(null) from another thread cannot change it between
        // the null check and the write.
        Link current = link;
        boolean written = current != null && current.write(packet.getBytes());
        if (!written) {
            Log.w(TAG, "not sent: " + packet);
        }
        return written;
    }

    /**
     * The command of the given owner that this reply answers, which is then no longer waiting;
     * null when this owner sent no such command.
     */
    public GaiaPacket takePending(GaiaPacket reply, Object owner) {
        for (Pending entry : pending) {
            // A match needs the same owner object and the same reply key, so two plugins waiting
            // on one command each claim only their own; with two entries of one owner under one
            // key, the oldest is taken first. The remove in the condition fails if the timeout
            // took the entry first.
            if (entry.owner == owner && entry.packet.getReplyKey() == reply.getReplyKey() && pending.remove(entry)) {
                // Cancels the timeout, so onFailed is not called for a command that got its reply.
                handler.removeCallbacks(entry);
                return entry.packet;
            }
        }
        return null;
    }

    /**
     * Hands a frame read from the link to the receivers of its packet.
     */
    public void dispatch(byte[] frame) {
        GaiaPacket packet = GaiaPacket.fromBytes(frame);
        if (packet == null) {
            Log.w(TAG, "not a GAIA frame, dropped");
            return;
        }
        // V1/V2 packets use feature 0, the key that V1V2Vendor and GaiaManager register.
        int feature = packet instanceof com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.V3Packet
                ? ((com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.V3Packet) packet).getFeature() : 0;
        List<Consumer<GaiaPacket>> list =
                receivers.get(receiverKey(packet.getProtocolVersion(), packet.getVendorId(), feature));
        if (list == null || list.isEmpty()) {
            Log.w(TAG, "no receiver for " + packet);
            return;
        }
        // Iterates a snapshot, so a receiver that unregisters itself during dispatch, as
        // onVersionReply does, does not disturb the loop.
        for (Consumer<GaiaPacket> receiver : list) {
            receiver.accept(packet);
        }
    }

    /**
     * Forgets the commands waiting for a reply, as when the link is lost.
     */
    public void clear() {
        // Each timeout is cancelled before the list is emptied, so a cleared command never reaches
        // its onFailed.
        Iterator<Pending> iterator = pending.iterator();
        while (iterator.hasNext()) {
            Pending entry = iterator.next();
            handler.removeCallbacks(entry);
        }
        pending.clear();
    }
}
