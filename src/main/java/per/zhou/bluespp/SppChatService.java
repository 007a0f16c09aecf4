/*
 * Keeps at most one connecting and one connected worker thread per instance and reports every
 * outcome to the caller's Handler. connect starts a ConnectThread that opens an RFCOMM socket and
 * hands it to connected. That starts a ConnectedThread, which reads into MESSAGE_READ messages
 * until the stream ends, while write goes to that thread's output stream. mState and the fields
 * naming the current threads are guarded by the instance monitor. Each worker callback first
 * checks that its worker is still current, so a thread cancelled by stop or by a newer connect
 * reports nothing.
 */
package per.zhou.bluespp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * One RFCOMM client link to a device. State changes, reads, writes, the device name and notices are
 * reported to the Handler given at construction (what 1 state with arg1, 2 read with "BTdata",
 * 3 write with obj, 4 "device_name", 5 "toast"). BluetoothChatService and BluetoothChatServiceCustom
 * differ only in the UUIDs they connect to.
 */
abstract class SppChatService {
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_CONNECT_FAILED = 4;

    /**
     * This is the subclass's name, so the two channels' logs and thread names stay apart.
     */
    private final String tag = getClass().getSimpleName();
    private final Handler mHandler;
    private int mState = STATE_NONE;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;

    /**
     * This is the starting value of both entries in each subclass's UUID array, until a setter
     * replaces it.
     */
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** The subclass's own UUIDs: [0] secure, [1] insecure. */
    private final UUID[] uuids;

    /**
     * The subclass's array is kept by reference, not copied. Later setter calls therefore reach
     * the next ConnectThread.run, which reads the entries only at that point.
     */
    SppChatService(Handler handler, UUID[] uuids) {
        mHandler = handler;
        this.uuids = uuids;
    }

    public synchronized int getState() {
        return mState;
    }

    public synchronized void setState(int state) {
        Log.d(tag, "setState " + mState + " -> " + state);
        mState = state;
        // arg1 carries the new state and arg2 is always -1; the Handler receives it later from its
        // queue.
        mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /** Drops any current link and starts connecting to the device in the background. */
    public synchronized void connect(BluetoothDevice device, boolean secure) {
        if (device == null) {
            return;
        }
        // Closing the old sockets unblocks any pending connect or read in the old threads; their
        // later callbacks fail the identity checks and stay silent.
        cancelThreads();
        mConnectThread = new ConnectThread(device, secure);
        mConnectThread.start();
        // The state is set after start, but the thread's callbacks are synchronized on this and
        // wait until connect returns. So CONNECTING always reaches the Handler before CONNECTED or
        // CONNECT_FAILED.
        setState(STATE_CONNECTING);
    }

    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE);
    }

    /** Writes only while connected; otherwise the data is dropped. */
    public void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED) {
                Log.w(tag, "write dropped, state " + mState);
                return;
            }
            r = mConnectedThread;
        }
        // The snapshot is taken under the lock, but the write runs outside it, so a blocking
        // stream write doesn't stall connect, stop or the callbacks. If stop runs meanwhile, the
        // closed stream's IOException is logged inside ConnectedThread.write.
        r.write(out);
    }

    /**
     * The caller must hold the monitor; only connect and stop call this. Clearing the fields makes
     * the identity checks in connected, connectionFailed and connectionLost stop matching the
     * cancelled threads.
     */
    private void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    private synchronized void connected(ConnectThread thread, BluetoothSocket socket, BluetoothDevice device) {
        // Example: stop during socket.connect clears mConnectThread, so a socket that connects
        // anyway is closed here instead of becoming a link.
        if (mConnectThread != thread) {
            // stopped or replaced while connecting
            closeQuietly(socket);
            return;
        }
        mConnectThread = null;
        // This is normally already null, since connect cancelled it; the check keeps to a single
        // reader.
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
        }
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
        // The name goes out before STATE_CONNECTED, so the Handler knows the device by the time it
        // sees the state.
        Message msg = mHandler.obtainMessage(MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        setState(STATE_CONNECTED);
    }

    private void notice(String text) {
        Message msg = mHandler.obtainMessage(MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString("toast", text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    private synchronized void connectionFailed(ConnectThread thread) {
        // Cancelling a ConnectThread closes its socket and makes its connect throw; this check
        // turns that expected failure into silence. For example, connecting to B while A is
        // connecting makes A's failure find B's thread in mConnectThread, so it returns.
        if (mConnectThread != thread) {
            return;
        }
        mConnectThread = null;
        notice("Unable to connect device");
        setState(STATE_CONNECT_FAILED);
    }

    private synchronized void connectionLost(ConnectedThread thread) {
        if (mConnectedThread != thread) {
            return;
        }
        mConnectedThread = null;
        // Ends in STATE_NONE, not STATE_CONNECT_FAILED, so listeners can tell a dropped link from
        // a failed attempt.
        notice("Device connection was lost");
        setState(STATE_NONE);
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice mmDevice;
        private final boolean mmSecure;
        /**
         * Volatile because cancel reads it from the thread calling stop or connect, while run
         * writes it.
         */
        private volatile BluetoothSocket mmSocket;
        private volatile boolean cancelled;

        ConnectThread(BluetoothDevice device, boolean secure) {
            super("SppConnect-" + tag);
            setDaemon(true);
            mmDevice = device;
            mmSecure = secure;
        }

        @Override
        public void run() {
            try {
                // Chosen per call: the secure API uses entry 0 and the insecure API uses entry 1.
                BluetoothSocket socket = mmSecure
                        ? mmDevice.createRfcommSocketToServiceRecord(uuids[0])
                        : mmDevice.createInsecureRfcommSocketToServiceRecord(uuids[1]);
                mmSocket = socket;
                // Discovery is stopped first, since an ongoing scan slows the connect.
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    adapter.cancelDiscovery();
                }
                socket.connect();
                connected(this, socket, mmDevice);
            } catch (IOException | SecurityException e) {
                Log.e(tag, "connect failed: " + e);
                // Closes a socket left half-open; if socket creation threw, mmSocket is null and
                // the close is skipped.
                cancel();
                connectionFailed(this);
            }
        }

        void cancel() {
            cancelled = true;
            closeQuietly(mmSocket);
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private InputStream mmInStream;
        private OutputStream mmOutStream;
        private volatile boolean cancelled;

        ConnectedThread(BluetoothSocket socket) {
            super("SppConnected-" + tag);
            setDaemon(true);
            mmSocket = socket;
            // If either stream can't be obtained, its field stays null. Run's read then hits a
            // NullPointerException, treated as end of stream, and write logs the same exception.
            try {
                mmInStream = socket.getInputStream();
                mmOutStream = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(tag, "streams not available: " + e);
            }
        }

        @Override
        public void run() {
            // One buffer is reused for every read, and each message gets a copy of just the bytes
            // read. A later read therefore can't change data the Handler hasn't handled yet; for
            // example, a 7-byte read sends a 7-byte array.
            byte[] buffer = new byte[1024];
            while (!cancelled) {
                int bytes;
                try {
                    bytes = mmInStream.read(buffer);
                } catch (IOException | NullPointerException e) {
                    bytes = -1;
                }
                // Only -1 ends the loop; a 0-byte read sends an empty array.
                if (bytes < 0) {
                    break;
                }
                Message msg = mHandler.obtainMessage(MESSAGE_READ);
                Bundle bundle = new Bundle();
                bundle.putByteArray("BTdata", Arrays.copyOf(buffer, bytes));
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
            // A cancel came from stop or connect, which already updated the state. Only an
            // unrequested end closes the socket and reports the loss.
            if (!cancelled) {
                closeQuietly(mmSocket);
                connectionLost(this);
            }
        }

        void write(byte[] buffer) {
            try {
                mmOutStream.write(buffer);
                mmOutStream.flush();
                // Reported only after flush succeeds; obj is the caller's array itself.
                mHandler.obtainMessage(MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
            } catch (IOException | NullPointerException e) {
                Log.e(tag, "write failed: " + e);
            }
        }

        void cancel() {
            cancelled = true;
            closeQuietly(mmSocket);
        }
    }

    /**
     * Null-safe and silent, for sockets that may be unopened or already closed.
     */
    private static void closeQuietly(BluetoothSocket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
