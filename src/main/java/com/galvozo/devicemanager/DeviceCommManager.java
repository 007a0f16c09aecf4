/*
 * Keeps one request in flight at a time. sendRequest queues it, sendNext writes it once the link
 * is ready and arms one shared timeout, and a matching response or the timeout frees the slot for
 * the next. The subclass drives the link through setConnectionState and onFrameReceived, and a
 * drop to disconnected fails everything still waiting. Decoders are stored as classes and built
 * anew for every frame, so they keep no state between frames.
 */
package com.galvozo.devicemanager;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.galvozo.devicemanager.cmd.Request;
import com.galvozo.devicemanager.cmd.request.TlvRequest;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Talks to one pair of earbuds: frames requests, sends them one at a time, times them out, and
 * routes the device's responses and notifications. The link itself (connect, disconnect, writing
 * and receiving frames) is left to the subclass.
 *
 * <p>Frame: [type][command][length, 2 bytes little-endian][payload]. The type is
 * {@link #TYPE_REQUEST} from the app, and {@link #TYPE_RESPONSE} (the answer to the request with
 * the same command) or {@link #TYPE_NOTIFICATION} (sent by the device on its own) from the device.
 * A response is decoded by the {@link ResponseCallable} registered for its command; without one it
 * is a status byte (0 = success) that gives a Boolean, or for a {@link TlvRequest} a list of
 * [type][1][status] records that gives a Map of type to Boolean. A notification goes to the
 * callback registered for its command, else it is decoded as a response and handed to the
 * listeners as a value the device reports on its own.
 *
 * <p>All methods and every callback run on the main thread.
 */
public abstract class DeviceCommManager {

    public static final byte TYPE_REQUEST = 0x01;
    public static final byte TYPE_RESPONSE = 0x02;
    public static final byte TYPE_NOTIFICATION = 0x03;
    /**
     * Bytes before the payload: type, command and two length bytes.
     */
    public static final int HEADER_LENGTH = 4;
    public static final byte STATUS_SUCCESS = 0;
    /**
     * How long the request in flight may wait before its callback gets onTimeout and the next
     * request goes.
     */
    public static final long REQUEST_TIMEOUT_MS = 5000;

    /**
     * Only DISCONNECTED and READY change behaviour here; in every other state requests queue up
     * and wait for READY.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_DISCOVERING_SERVICES = 3;
    public static final int STATE_ENABLING_NOTIFICATIONS = 4;
    public static final int STATE_AUTHENTICATING = 5;
    public static final int STATE_READY = 6;

    public interface RequestCallback {
        void onComplete(Request request, Object result);

        void onTimeout(Request request);
    }

    /** Decodes the payload of a response (or notification) into the value it carries. */
    public interface ResponseCallable {
        Object call(byte[] payload);
    }

    /** Decodes the payload of a notification and hands it to the callback given at registration. */
    public interface NotificationCallable<T> {
        void call(byte[] payload, T callback);
    }

    public interface Listener {
        void onConnectionStateChanged(int state);

        /** A decoded response (after its request's callback is chosen) or a self-sent value. */
        void onValueReceived(byte command, Object value);
    }

    /**
     * A request with its optional callback; the same object moves from the queue into current.
     */
    private static final class Pending {
        final Request request;
        final RequestCallback callback;

        Pending(Request request, RequestCallback callback) {
            this.request = request;
            this.callback = callback;
        }
    }

    protected final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<Pending> queue = new ArrayDeque<>();
    /**
     * The request written and awaiting its response, or null when the line is free; sendNext sends
     * nothing while it is set.
     */
    private Pending current;
    private int connectionState = STATE_DISCONNECTED;
    /**
     * Keyed by command byte; registering the same command again replaces the earlier entry.
     */
    private final Map<Byte, Class<? extends ResponseCallable>> responseCallables = new HashMap<>();
    private final Map<Byte, Consumer<byte[]>> notificationCallbacks = new HashMap<>();
    /**
     * Copy-on-write, so a listener can add listeners while being notified without disturbing the
     * loop.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * One shared Runnable, so removeCallbacks cancels exactly the armed timeout, which always
     * belongs to current.
     */
    private final Runnable timeout = this::onRequestTimeout;

    public abstract void connect(DeviceManagerApi api, BluetoothDevice device);

    public abstract void disconnect();

    /** The largest payload one frame can carry on the current link. */
    public abstract int getMaxPayloadSize();

    /** Writes one frame to the device; false if there is no link to write on. */
    protected abstract boolean writeFrame(byte[] frame);

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void sendRequest(Request request) {
        sendRequest(request, null);
    }

    /**
     * Requests wait in line while the link is on its way up and go one at a time once it is
     * ready; without a link the request times out at once.
     */
    public void sendRequest(Request request, RequestCallback callback) {
        // Without a link the callback still gets onTimeout, but posted, so it runs after
        // sendRequest returns; with no callback the request is simply dropped.
        if (connectionState == STATE_DISCONNECTED) {
            if (callback != null) {
                handler.post(() -> callback.onTimeout(request));
            }
            return;
        }
        // While the link is still coming up, sendNext returns at once and the request waits for
        // READY.
        queue.add(new Pending(request, callback));
        sendNext();
    }

    public void registerResponseCallable(byte command, Class<? extends ResponseCallable> callable) {
        responseCallables.put(command, callable);
    }

    public void unregisterResponseCallable(byte command) {
        responseCallables.remove(command);
    }

    public <T> void registerNotificationCallback(byte command, Class<? extends NotificationCallable<T>> callable, T callback) {
        // Each notification of this command makes a new callable instance and hands it the
        // callback given here.
        notificationCallbacks.put(command, payload -> newInstance(callable).call(payload, callback));
    }

    public void unregisterNotificationCallback(byte command) {
        notificationCallbacks.remove(command);
    }

    /**
     * Length goes low byte first: a 300-byte payload (0x012C) gives header bytes 0x2C then 0x01.
     */
    public static byte[] encodeFrame(byte type, byte command, byte[] payload) {
        byte[] frame = new byte[HEADER_LENGTH + payload.length];
        frame[0] = type;
        frame[1] = command;
        frame[2] = (byte) payload.length;
        frame[3] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, frame, HEADER_LENGTH, payload.length);
        return frame;
    }

    /** The subclass reports each state of its link here; a drop ends every waiting request. */
    protected void setConnectionState(int state) {
        connectionState = state;
        // Listeners hear the new state before queued requests are sent or failed.
        for (Listener listener : listeners) {
            listener.onConnectionStateChanged(state);
        }
        if (state == STATE_READY) {
            sendNext();
        } else if (state == STATE_DISCONNECTED) {
            // Cancels the armed timeout so it cannot fire after the queue is emptied.
            handler.removeCallbacks(timeout);
            if (current != null) {
                // The in-flight request goes back to the head, so callbacks fail in the order the
                // requests were sent.
                queue.addFirst(current);
                current = null;
            }
            while (!queue.isEmpty()) {
                Pending pending = queue.poll();
                if (pending.callback != null) {
                    pending.callback.onTimeout(pending.request);
                }
            }
        }
    }

    /** The subclass hands every frame the device sends here. */
    protected void onFrameReceived(byte[] frame) {
        if (frame.length < HEADER_LENGTH) {
            return;
        }
        byte type = frame[0];
        byte command = frame[1];
        // The declared length is capped at the bytes present: a header saying 10 with 6 bytes
        // after it yields 6; bytes past the declared length are ignored.
        int length = Math.min((frame[2] & 0xFF) | (frame[3] & 0xFF) << 8, frame.length - HEADER_LENGTH);
        byte[] payload = new byte[length];
        System.arraycopy(frame, HEADER_LENGTH, payload, 0, length);

        if (type == TYPE_NOTIFICATION) {
            Consumer<byte[]> callback = notificationCallbacks.get(command);
            // A notification callback wins; with only a response callable the decoded value goes
            // to listeners; with neither the notification is dropped.
            if (callback != null) {
                callback.accept(payload);
            } else if (responseCallables.containsKey(command)) {
                publish(command, decode(command, null, payload));
            }
        } else if (type == TYPE_RESPONSE) {
            // Only a response carrying the in-flight command is its answer; any other is decoded
            // without a request, so never in the TLV form, and leaves the queue alone.
            Pending pending = current != null && current.request.getCommand() == command ? current : null;
            Object value = decode(command, pending == null ? null : pending.request, payload);
            // Listeners get the value before the request's callback does.
            publish(command, value);
            if (pending != null) {
                handler.removeCallbacks(timeout);
                // Freed before the callback, so a request sent from onComplete goes out at once
                // and the sendNext below finds the slot taken.
                current = null;
                if (pending.callback != null) {
                    pending.callback.onComplete(pending.request, value);
                }
                sendNext();
            }
        }
    }

    private void publish(byte command, Object value) {
        for (Listener listener : listeners) {
            listener.onValueReceived(command, value);
        }
    }

    private Object decode(byte command, Request request, byte[] payload) {
        Class<? extends ResponseCallable> callable = responseCallables.get(command);
        if (callable != null) {
            return newInstance(callable).call(payload);
        }
        if (request instanceof TlvRequest) {
            Map<Byte, Boolean> results = new HashMap<>();
            // Records are [type][length][status...] and the step skips a whole record: [5,1,0,
            // 7,1,1] gives {5=true, 7=false}; a last record without its status byte is left out.
            for (int i = 0; i + 2 < payload.length; i += 2 + (payload[i + 1] & 0xFF)) {
                results.put(payload[i], payload[i + 2] == STATUS_SUCCESS);
            }
            return results;
        }
        // An empty payload reads as failure.
        return payload.length > 0 && payload[0] == STATUS_SUCCESS;
    }

    private void sendNext() {
        if (current != null || queue.isEmpty() || connectionState != STATE_READY) {
            return;
        }
        current = queue.poll();
        Request request = current.request;
        handler.postDelayed(timeout, REQUEST_TIMEOUT_MS);
        // A failed write swaps the timer for an immediate post, so the failure reaches onTimeout
        // on a later main-loop turn, not inside the caller.
        if (!writeFrame(encodeFrame(TYPE_REQUEST, request.getCommand(), request.getPayload()))) {
            handler.removeCallbacks(timeout);
            handler.post(timeout);
        }
    }

    private void onRequestTimeout() {
        Pending pending = current;
        // Cleared before the callback, so a request sent from onTimeout goes straight out.
        current = null;
        if (pending != null && pending.callback != null) {
            pending.callback.onTimeout(pending.request);
        }
        sendNext();
    }

    /**
     * Needs a no-argument constructor; a reflection failure surfaces as IllegalStateException from
     * the frame handling that asked for it.
     */
    private static <C> C newInstance(Class<? extends C> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }
}
