/*
 * Keeps one device's link state and drives an AbstractPhysical from it. Commands move the state to
 * an in-between value and start the physical step. The final state is set only when the link
 * reports back through mPhysicalListener or mGattListener. Commands return false without acting
 * when the current state does not allow them. mState is volatile because reports may arrive on the
 * link's own threads.
 */
package com.lorvevel.liblinker.statemachine;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.physical.AbstractPhysical;
import com.lorvevel.liblinker.physical.gatt.GattController;
import com.lorvevel.liblinker.physical.gatt.GattListener;
import com.lorvevel.liblogger.LorvevelLogger;

/**
 * Link states of one host: Disconnected -> Connecting -> Connected -> Initializing -> Initialized,
 * and Disconnecting back. Drives the physical link and turns its events into host events.
 */
public class LorvevelStateMachine {
    static final String TAG = "LorvevelStateMachine";

    public enum State {
        Disconnected, Connecting, Connected, Initializing, Initialized, Disconnecting;

        public final String getName() {
            return name();
        }
    }

    private final String mAddress;
    private final AbstractPhysical mPhysical;
    private final LorvevelStateListener mListener;
    private volatile State mState = State.Disconnected;
    private LinkParam mLinkParam;
    private LorvevelLogger gLogger = LorvevelLogger.getInstance();

    public LorvevelStateMachine(String address, AbstractPhysical physical, LorvevelStateListener listener) {
        mAddress = address;
        mPhysical = physical;
        mListener = listener;
        // Field initialisers run before the constructor body, so both listener fields are already
        // set here. A GattController gets the GATT listener under TAG, any other physical gets the
        // plain listener, and a null physical gets nothing.
        if (physical instanceof GattController) {
            ((GattController) physical).addGattStateListener(TAG, mGattListener);
        } else if (physical != null) {
            physical.setPhysicalListener(mPhysicalListener);
        }
    }

    public final void setLogger(LorvevelLogger logger) { gLogger = logger; }
    public final State getCurrentState() { return mState; }
    public final LinkParam getLinkParam() { return mLinkParam; }
    public final void setLinkParam(LinkParam linkParam) { mLinkParam = linkParam; }

    public final boolean isConnected() {
        // Initializing and Initialized also count as connected, so send works while the link is
        // still being initialised.
        return mState == State.Connected || mState == State.Initializing || mState == State.Initialized;
    }

    private void moveTo(State state) {
        gLogger.d(TAG, "state = " + mAddress + ": " + mState + " -> " + state);
        mState = state;
    }

    public final boolean connect(LinkParam linkParam) {
        // Stored even when the call is refused, so a later reconnect uses the newest parameters.
        mLinkParam = linkParam;
        // Refused while Connecting or connected; Disconnecting is let through.
        if (isConnected() || mState == State.Connecting) return false;
        moveTo(State.Connecting);
        // A non-zero result is a synchronous failure: the state returns to Disconnected and
        // onFailed is sent before false is returned. A zero result only means the attempt has
        // started, and onLinkUp or onLinkFailed finishes it.
        int rc = mPhysical.open(linkParam);
        if (rc != 0) {
            moveTo(State.Disconnected);
            mListener.onFailed(rc);
            return false;
        }
        return true;
    }

    public final boolean init() {
        // The result only says whether the physical init call succeeded; Initialized is set by
        // onLinkReady. With SPP that callback runs inside init, so the state is already
        // Initialized when this returns true.
        if (mState != State.Connected) return false;
        moveTo(State.Initializing);
        return mPhysical.init() == 0;
    }

    public final boolean reconnect() {
        if (isConnected()) return false;
        // Forcing Disconnected first lets connect pass its guard from Connecting or Disconnecting
        // as well.
        moveTo(State.Disconnected);
        return connect(mLinkParam);
    }

    public final boolean disconnect() {
        if (!isConnected()) return false;
        moveTo(State.Disconnecting);
        // Disconnected is set by onLinkDown. With SPP that runs inside close, so the state is
        // Disconnected again before this returns.
        return mPhysical.close() == 0;
    }

    public final boolean send(byte[] data) {
        if (!isConnected()) return false;
        return mPhysical.write(data) == 0;
    }

    public final void destroy() {
        // The physical is destroyed first, then the state is reset without telling the host.
        mPhysical.destroy();
        moveTo(State.Disconnected);
    }

    private void onLinkUp() {
        moveTo(State.Connected);
        mListener.onConnected();
    }

    private void onLinkReady() {
        moveTo(State.Initialized);
        mListener.onInitialized();
    }

    private void onLinkDown() {
        // Repeated down events are dropped, so the host gets one onDisconnected per link.
        if (mState == State.Disconnected) return;
        moveTo(State.Disconnected);
        mListener.onDisconnected();
    }

    private void onLinkFailed(int code) {
        // Only a failure while Connecting changes the state. In any other state the host is told
        // but the state stays; for example, a failed GATT task while Initialized leaves the state
        // Initialized.
        if (mState == State.Connecting) moveTo(State.Disconnected);
        mListener.onFailed(code);
    }

    private final AbstractPhysical.PhysicalListener mPhysicalListener = new AbstractPhysical.PhysicalListener() {
        @Override public void onConnected() { onLinkUp(); }
        @Override public void onInitialized() { onLinkReady(); }
        @Override public void onDisconnected() { onLinkDown(); }
        @Override public void onDataReceived(byte[] data) { mListener.onDataReceived(data); }
        @Override public void onFailed(int errorCode) { onLinkFailed(errorCode); }
    };

    private final GattListener mGattListener = new GattListener() {
        @Override public void onGattConnected(BluetoothGatt gatt) { onLinkUp(); }
        @Override public void onGattDisconnected(BluetoothGatt gatt) { onLinkDown(); }
        @Override public void onGattFailed(BluetoothGatt gatt, String taskName, int errorCode) { onLinkFailed(errorCode); }
        @Override public void onGattTaskTimeout(BluetoothGatt gatt, String taskName, int errorCode) { onLinkFailed(errorCode); }
        @Override public void onGattServicesDiscovered(BluetoothGatt gatt, int status) { }
        @Override public void onGattMtuChanged(BluetoothGatt gatt, int mtu, int status) { mListener.onMtuChanged(mtu); }
        @Override public void onGattTxRxInitialized(BluetoothGatt gatt) { onLinkReady(); }
        @Override public void onGattNotificationStateChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c, boolean enabled, int status) { }
        // Hands the host the characteristic's current value array.
        @Override public void onGattCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) { mListener.onDataReceived(c.getValue()); }
        @Override public void onGattReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) { }
        @Override public void onGattWaitingReady() { mListener.onWaitingConnectable(); }
        // The result is discarded, so a refused reconnect, for example while connected, does
        // nothing.
        @Override public void onGattReadyToReconnect(String address) { reconnect(); }
    };
}
