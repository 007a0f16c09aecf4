/*
 * Runs an SPP link. open starts a thread that connects the RFCOMM socket and then blocks reading
 * it, passing each chunk to the listener as a fresh array. open returns as soon as that thread
 * starts, so the connect result only arrives later through onConnected or onFailed. The socket and
 * its output stream are shared between that thread and callers. closeSocket hands the socket out
 * only once, so onDisconnected fires a single time whichever side closes first.
 */
package com.lorvevel.liblinker.physical.spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblinker.physical.AbstractPhysical;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/** RFCOMM link over the Android Bluetooth API: connects on its own thread, then reads the socket until it closes. */
public class SppController extends AbstractPhysical {
    static final String TAG = "LorvevelSPP";
    /**
     * These codes are returned by the int methods or passed to onFailed; 0 means success.
     */
    static final int ERROR_INVALID_PARAM = 1001;
    static final int ERROR_CONNECT_FAILED = 1002;
    static final int ERROR_ALREADY_OPENED = 1003;
    static final int ERROR_NOT_OPENED = 1004;

    private final Context mContext;
    /**
     * Set only after connect succeeds and cleared by closeSocket; isOpened tests it.
     */
    private volatile BluetoothSocket mSocket;
    /**
     * write reads this once into a local, so a close on another thread cannot null it in the
     * middle of the call.
     */
    private volatile OutputStream mOut;
    private Thread mThread;

    public SppController(Context context) {
        mContext = context;
    }

    @Override
    public final int open(LinkParam linkParam) {
        if (!(linkParam instanceof SppLinkParam)) return ERROR_INVALID_PARAM;
        if (isOpened()) return ERROR_ALREADY_OPENED;
        final SppLinkParam param = (SppLinkParam) linkParam;
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // A missing Bluetooth service and a missing adapter both return ERROR_INVALID_PARAM.
        if (adapter == null) return ERROR_INVALID_PARAM;
        final BluetoothDevice device = adapter.getRemoteDevice(param.getLinkAddress());
        // The blocking connect and read loop run on this thread, so open returns 0 at once.
        mThread = new Thread(() -> run(device, param), TAG);
        mThread.start();
        return 0;
    }

    private void run(BluetoothDevice device, SppLinkParam param) {
        BluetoothSocket socket = null;
        InputStream in;
        try {
            socket = device.createRfcommSocketToServiceRecord(param.getUuid());
            // Blocks until the link is up, or throws IOException.
            socket.connect();
            in = socket.getInputStream();
            // mOut is published before mSocket, so once isOpened reports true, write already finds
            // a stream.
            mOut = socket.getOutputStream();
            mSocket = socket;
        } catch (IOException | SecurityException e) {
            gLogger.e(TAG, "error = connect failed: " + e);
            // A socket that was created but never connected is closed here. The shared fields were
            // never set, so closeSocket is not needed and no onDisconnected follows.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException closeError) {
                    gLogger.e(closeError);
                }
            }
            if (mPhysicalListener != null) mPhysicalListener.onFailed(ERROR_CONNECT_FAILED);
            return;
        }
        gLogger.d(TAG, "state = connected " + param.getLinkAddress());
        if (mPhysicalListener != null) mPhysicalListener.onConnected();
        // This buffer is reused for every read. Arrays.copyOf gives each callback its own array of
        // exactly n bytes; for example, a 300-byte read yields a 300-byte copy.
        byte[] buf = new byte[1024];
        try {
            int n;
            // read returns -1 at end of stream and throws once the socket is closed; either one
            // ends the loop.
            while ((n = in.read(buf)) >= 0) {
                if (n > 0 && mPhysicalListener != null) mPhysicalListener.onDataReceived(Arrays.copyOf(buf, n));
            }
        } catch (IOException e) {
            gLogger.d(TAG, "state = read ended: " + e.getMessage());
        }
        // If close or destroy already took the socket, closeSocket returns false here and no
        // second onDisconnected is sent.
        if (closeSocket() && mPhysicalListener != null) mPhysicalListener.onDisconnected();
    }

    /** The RFCOMM link needs no set-up after connecting. */
    @Override
    public final int init() {
        // Only needs a connected socket, and reports onInitialized on the calling thread before
        // returning 0.
        if (!isOpened()) return ERROR_NOT_OPENED;
        if (mPhysicalListener != null) mPhysicalListener.onInitialized();
        return 0;
    }

    @Override
    public final int close() {
        if (!isOpened()) return ERROR_NOT_OPENED;
        // Reports onDisconnected on the calling thread. The reader thread then fails its read and
        // finds the socket already taken.
        if (closeSocket() && mPhysicalListener != null) mPhysicalListener.onDisconnected();
        return 0;
    }

    /** Closes the socket once; true for the call that closed it. */
    private synchronized boolean closeSocket() {
        // This method shares the instance lock with write, so a close waits for a write in
        // progress to finish.
        BluetoothSocket socket = mSocket;
        mSocket = null;
        mOut = null;
        if (socket == null) return false;
        {
            try {
                socket.close();
            } catch (IOException e) {
                gLogger.e(e);
            }
        }
        return true;
    }

    @Override
    public final void destroy() {
        // The listener is cleared first, so the reader thread reports nothing when its read ends;
        // destroy itself sends no callback.
        mPhysicalListener = null;
        closeSocket();
    }

    @Override
    public final boolean isOpened() {
        return mSocket != null;
    }

    @Override
    public final synchronized int write(byte[] data) {
        // Synchronized, so arrays written from different threads go out one after another and
        // never interleave.
        OutputStream out = mOut;
        if (out == null) return ERROR_NOT_OPENED;
        try {
            out.write(data);
            out.flush();
            return 0;
        } catch (IOException e) {
            gLogger.e(TAG, "error = write failed: " + e);
            // A write failure is only returned to the caller; it neither closes the socket nor
            // calls the listener.
            return ERROR_CONNECT_FAILED;
        }
    }

    /** An RFCOMM link is reopened by connecting again; there is nothing to watch for. */
    @Override
    public final void startCheckConnectable() {
    }

    /**
     * No-op, like startCheckConnectable.
     */
    @Override
    public final void stopCheckConnectable() {
    }

    /**
     * Ignored, because the RFCOMM link has no reconnect loop of its own.
     */
    @Override
    public final void setReconnectParam(int periodMs, int maxLoopCnt, int reconnectDelayMs) {
    }
}
