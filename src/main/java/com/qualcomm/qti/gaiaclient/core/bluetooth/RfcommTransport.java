/*
 * Keeps one RFCOMM link at a time. connect resolves the address, sets CONNECTING and opens the
 * socket on a background thread. A main-looper post then stores the streams, reports CONNECTED and
 * starts a reader thread that cuts the byte stream into GAIA frames. A generation counter ties
 * every background result to the connect that started it: connect, disconnect and link loss each
 * bump it, so posts carrying an older value are dropped. setContext must be called before connect,
 * or connect reports NO_BLUETOOTH.
 */
package com.qualcomm.qti.gaiaclient.core.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.Link;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.utils.BluetoothUtils;
import com.qualcomm.qti.gaiaclient.core.utils.BytesUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * The GAIA link over RFCOMM (serial port profile). It opens the socket on a thread of its own,
 * reads whole GAIA frames on another and tells its listener everything on the main thread. A
 * link that a newer connect or a disconnect has replaced is ignored.
 */
public class RfcommTransport {
    private static final String TAG = "RfcommTransport";
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public interface Listener {
        void onStateChanged(Link link, ConnectionState state);

        void onConnectionError(Link link, BluetoothStatus status);

        void onFrame(byte[] frame);
    }

    /**
     * Results from the background threads are posted here, so they change generation, state and
     * the stream fields on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private Context context;
    /**
     * Address of the last connect. It is kept after disconnect so reconnect can reuse it, and
     * every Link sent to the listener is built from it.
     */
    private String address;
    private ConnectionState state = ConnectionState.DISCONNECTED;
    /**
     * Bumped by each connect, disconnect and detected link loss; a background task acts only if
     * the value it captured still equals this one. Only equality is tested, so wrap-around after
     * overflow keeps the comparison working.
     */
    private int generation;
    /**
     * Written on the main thread or by close, and read by write on any caller thread; volatile
     * makes the latest value visible there.
     */
    private volatile BluetoothSocket socket;
    private volatile InputStream input;
    private volatile OutputStream output;

    public RfcommTransport(Listener listener) {
        this.listener = listener;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public ConnectionState getState() {
        return state;
    }

    /**
     * Opens the link to the device of the given address; result gets null once connected (or when
     * the link to that device is already up or being opened), or the reason of the failure.
     */
    public void connect(String address, Consumer<BluetoothStatus> result) {
        // Any state other than DISCONNECTED counts as busy. The same address reports success at
        // once, even while still CONNECTING, and a different address first tears down the current
        // link.
        if (state != ConnectionState.DISCONNECTED) {
            if (address.equals(this.address)) {
                result.accept(null);
                return;
            }
            disconnect();
        }
        // With no context there is no adapter, so this case also reports NO_BLUETOOTH.
        BluetoothAdapter adapter = context == null ? null : BluetoothUtils.getBluetoothAdapter(context);
        if (adapter == null) {
            result.accept(BluetoothStatus.NO_BLUETOOTH);
            return;
        }
        BluetoothDevice device = BluetoothUtils.findBluetoothDevice(adapter, address);
        if (device == null) {
            result.accept(BluetoothStatus.DEVICE_NOT_FOUND);
            return;
        }
        // The address and generation are updated before the thread starts, so an older attempt
        // still in flight sees a different number and closes its socket.
        this.address = address;
        final int attempt = ++generation;
        setState(ConnectionState.CONNECTING);
        // Creating and connecting the socket block, so they run on a separate thread; result is
        // called later from the main thread.
        new Thread(() -> open(device, attempt, result), "gaia-rfcomm-connect").start();
    }

    /**
     * Opens the link again to the last device.
     */
    public void reconnect(Consumer<BluetoothStatus> result) {
        if (address == null) {
            result.accept(BluetoothStatus.DEVICE_NOT_FOUND);
            return;
        }
        // The address is copied first. Because disconnect has just set DISCONNECTED, connect then
        // always opens a new socket instead of returning early for the same address.
        String last = address;
        disconnect();
        connect(last, result);
    }

    public void disconnect() {
        if (state == ConnectionState.DISCONNECTED) {
            return;
        }
        // Bumping the generation makes any pending open or read result stale. A socket still
        // connecting is closed when it completes, and the reader's exception after close is
        // ignored.
        generation++;
        setState(ConnectionState.DISCONNECTING);
        close();
        // The listener sees DISCONNECTING and then DISCONNECTED, both synchronously on the
        // caller's thread.
        setState(ConnectionState.DISCONNECTED);
    }

    public boolean write(byte[] frame) {
        // The volatile field is read once, so a concurrent close cannot null it between the check
        // and the write. write returns false when there is no link or the stream throws, and it
        // never changes the state; only the reader reports a lost link.
        OutputStream stream = output;
        if (stream == null) {
            return false;
        }
        try {
            stream.write(frame);
            stream.flush();
            return true;
        } catch (IOException e) {
            Log.w(TAG, "write failed: " + e.getMessage());
            return false;
        }
    }

    private void open(BluetoothDevice device, int attempt, Consumer<BluetoothStatus> result) {
        // Declared outside the try so the catch can close a socket that was created but failed to
        // connect.
        BluetoothSocket created = null;
        try {
            BluetoothSocket newSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            created = newSocket;
            newSocket.connect();
            InputStream in = newSocket.getInputStream();
            OutputStream out = newSocket.getOutputStream();
            // The socket is handed over on the main thread. If a newer connect or a disconnect
            // happened meanwhile, the generation differs and the fresh socket is closed instead of
            // installed.
            mainHandler.post(() -> {
                if (attempt != generation) {
                    closeQuietly(newSocket, in);
                    return;
                }
                socket = newSocket;
                input = in;
                output = out;
                setState(ConnectionState.CONNECTED);
                result.accept(null);
                // The reader starts only after the streams are stored and CONNECTED is reported,
                // so no frame reaches the listener before the connected state.
                new Thread(() -> read(in, attempt), "gaia-rfcomm-read").start();
            });
        } catch (IOException | SecurityException e) {
            // SecurityException, which Android raises when Bluetooth permission is missing, takes
            // the same path as an I/O failure.
            Log.w(TAG, "connection failed: " + e.getMessage());
            if (created != null) {
                try {
                    created.close();
                } catch (IOException closeError) {
                    Log.w(TAG, "close: " + closeError.getMessage());
                }
            }
            mainHandler.post(() -> {
                // A failure of a superseded attempt is silent: neither the listener nor result
                // hears of it.
                if (attempt == generation) {
                    listener.onConnectionError(new Link(address), BluetoothStatus.CONNECTION_FAILED);
                    setState(ConnectionState.DISCONNECTED);
                    result.accept(BluetoothStatus.CONNECTION_FAILED);
                }
            });
        }
    }

    private void read(InputStream in, int attempt) {
        try {
            // Loops until readFrame throws; both end of stream and a socket closed by disconnect
            // arrive as IOException.
            while (true) {
                byte[] frame = readFrame(in);
                // Each pass creates a new frame array, so the posted lambda can still use it after
                // the loop moves on.
                mainHandler.post(() -> {
                    if (attempt == generation) {
                        listener.onFrame(frame);
                    }
                });
            }
        } catch (IOException e) {
            mainHandler.post(() -> {
                // Only the current generation reacts, so the exception caused by a disconnect's
                // close is ignored. For a real loss the generation is bumped before close so that
                // later posts from this link are dropped. The listener then gets CONNECTION_LOST,
                // followed by DISCONNECTED.
                if (attempt == generation) {
                    Log.w(TAG, "link lost: " + e.getMessage());
                    generation++;
                    close();
                    listener.onConnectionError(new Link(address), BluetoothStatus.CONNECTION_LOST);
                    setState(ConnectionState.DISCONNECTED);
                }
            });
        }
    }

    /**
     * Reads the next frame: bytes before a start of frame are skipped.
     */
    private static byte[] readFrame(InputStream in) throws IOException {
        int b;
        // Skips bytes until the start-of-frame byte so the reader can resynchronise; a return of
        // -1 means the stream has ended.
        do {
            b = in.read();
            if (b < 0) {
                throw new IOException("end of stream");
            }
        } while (b != GaiaPacket.SOF);
        byte[] header = new byte[GaiaPacket.HEADER_LENGTH];
        header[0] = (byte) b;
        readFully(in, header, 1, GaiaPacket.HEADER_LENGTH - 1);
        // The payload length comes from the two header bytes at offset 2. A value of 5 gives a
        // frame of HEADER_LENGTH + 5 bytes, header included, and a value of 0 gives a header-only
        // frame because readFully then reads nothing.
        int length = BytesUtils.getUINT16(header, 2);
        byte[] frame = new byte[GaiaPacket.HEADER_LENGTH + length];
        System.arraycopy(header, 0, frame, 0, GaiaPacket.HEADER_LENGTH);
        readFully(in, frame, GaiaPacket.HEADER_LENGTH, length);
        return frame;
    }

    private static void readFully(InputStream in, byte[] buffer, int offset, int length) throws IOException {
        int read = 0;
        // InputStream.read may return fewer bytes than asked for, so this loops until length bytes
        // are in. A blocking read returns at least one byte or -1, and -1 ends the link.
        while (read < length) {
            int count = in.read(buffer, offset + read, length - read);
            if (count < 0) {
                throw new IOException("end of stream");
            }
            read += count;
        }
    }

    /**
     * Runs on whichever thread calls connect or disconnect, and on the main thread for posted
     * results. The listener is notified synchronously each time with a new Link for the current
     * address.
     */
    private void setState(ConnectionState newState) {
        state = newState;
        listener.onStateChanged(new Link(address), newState);
    }

    /**
     * The fields are cleared before closing so that write sees null at once. Closing the socket
     * also makes the reader thread's blocked read fail with an IOException.
     */
    private void close() {
        BluetoothSocket current = socket;
        InputStream in = input;
        socket = null;
        input = null;
        output = null;
        if (current != null) {
            closeQuietly(current, in);
        }
    }

    /**
     * Closes the stream and then the socket, each in its own try so a failure of the first still
     * lets the second run; errors are only logged.
     */
    private static void closeQuietly(BluetoothSocket socket, InputStream in) {
        try {
            in.close();
        } catch (IOException e) {
            Log.w(TAG, "close: " + e.getMessage());
        }
        try {
            socket.close();
        } catch (IOException e) {
            Log.w(TAG, "close: " + e.getMessage());
        }
    }
}
