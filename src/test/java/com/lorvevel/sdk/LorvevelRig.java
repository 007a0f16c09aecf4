/*
 * Connects the SDK to a test earbud and turns its asynchronous callbacks into blocking steps for
 * tests. The constructor attaches the earbud so tests can seed it before connecting. connect
 * initializes the SDK, grants Bluetooth permissions and starts a connection, then waits first for
 * CONNECTED and then until no flow has run for 300 ms. await pumps the Robolectric main looper in
 * small steps until a condition holds. call wraps one API call in a Result that keeps only the
 * first answer. close disconnects and detaches the earbud after each test.
 */
package com.lorvevel.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.lorvevel.liblinker.constant.UuidTable;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.ConnectionUUID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lorvevel.LorvevelEarbud;

/** Test helper: attaches a stand-in earbud, connects the SDK to it over SPP and waits for results. */
final class LorvevelRig {
    static final String ADDRESS = "00:11:22:33:44:55";

    final LorvevelEarbud earbud;
    final LorvevelSDK sdk = LorvevelSDK.getInst();
    /**
     * Connection states in arrival order, guarded by the list's own monitor because the listener
     * adds to it.
     */
    final List<Integer> states = new ArrayList<>();

    LorvevelRig(String chipName) {
        // Setting the system property lorvevel.log to true sends Robolectric's log to standard
        // output.
        if (Boolean.getBoolean("lorvevel.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        earbud = new LorvevelEarbud(ADDRESS);
        earbud.chipName = chipName;
        // Attached in the constructor so tests can fill NV and modules before calling connect().
        earbud.attach();
    }

    /** Connects and waits until the SDK reports CONNECTED and the first flows are done. */
    LorvevelRig connect() {
        return connect(ConnectionProtocol.PROTOCOL_SPP);
    }

    /** Connects over SPP, or over GATT (BLE/LEA; needs ShadowLorvevelGatt in the test's shadows). */
    LorvevelRig connect(ConnectionProtocol protocol) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted first, because the SDK is initialized and starts connecting right after.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        sdk.init(app);
        LorvevelDevice device = new LorvevelDevice();
        device.setTargetAddr(ADDRESS);
        device.setDeviceName("Earbud");
        device.setPreferredProtocol(protocol);
        // SPP uses a single UUID; every other protocol uses the GATT service with its TX and RX
        // characteristics.
        ConnectionUUID uuids = protocol == ConnectionProtocol.PROTOCOL_SPP ? new ConnectionUUID(UuidTable.LORVEVEL_SPP_UUID)
                : new ConnectionUUID(UuidTable.LORVEVEL_GATT_SERVICE_UUID, UuidTable.LORVEVEL_GATT_TX_UUID, UuidTable.LORVEVEL_GATT_RX_UUID);
        sdk.getLorvevelDeviceConnector().connect(device, uuids, new LorvevelConnector.LorvevelConnectionListener() {
            @Override
            public void onStatusChanged(int s) {
                synchronized (states) {
                    states.add(s);
                }
            }

            @Override
            public void onDataReceived(LorvevelBaseMsg msg) {
            }
        });
        // CONNECTED alone is not enough, because the connector keeps running flows after it;
        // awaitIdle waits for those.
        await(() -> hasState(LorvevelConnector.CONNECTED));
        awaitIdle();
        return this;
    }

    boolean hasState(int s) {
        synchronized (states) {
            return states.contains(s);
        }
    }

    void close() {
        if (sdk.getLorvevelDeviceConnector() != null) sdk.getLorvevelDeviceConnector().disconnect();
        earbud.detach();
    }

    /** Runs posted main-looper work until the condition holds (at most 10 s). */
    static void await(BooleanSupplier condition) {
        // The 10 s limit is measured in real time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each round advances the main looper clock by 20 ms so delayed posts fire; the short
            // sleep gives other threads time to deliver.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Calls an SDK API, waits for its result and checks it succeeded; returns the message content. */
    static Object call(java.util.function.Consumer<LorvevelDeviceListener> api) {
        Result r = new Result();
        api.accept(r);
        r.await();
        // The message content is used as the assertion message, so a failure shows what the device
        // answered.
        org.junit.Assert.assertEquals(String.valueOf(r.content()), LorvevelStatusCode.STATUS_SUCCESS, r.code);
        return r.content();
    }

    /** Waits until no flow has been running for 300 ms (the connector's first flows are done). */
    void awaitIdle() {
        // An array so the lambda can update it; 0 means no idle period has started yet.
        long[] idleSince = {0};
        await(() -> {
            // Any running flow resets the window, so a flow that starts after a short gap pushes
            // the return out.
            if (sdk.mRunningFlow != null) idleSince[0] = 0;
            else if (idleSince[0] == 0) idleSince[0] = System.currentTimeMillis();
            return idleSince[0] != 0 && System.currentTimeMillis() - idleSince[0] > 300;
        });
    }

    /** A listener that keeps the first result (read or change) of a call. */
    static final class Result implements LorvevelDeviceListener {
        /**
         * Volatile, so the test thread polling done sees values set from callback threads.
         */
        volatile LorvevelStatusCode code;
        volatile LorvevelBaseMsg msg;
        volatile boolean done;

        @Override
        public void onRead(LorvevelStatusCode c, LorvevelBaseMsg m) {
            set(c, m);
        }

        @Override
        public void onChanged(LorvevelStatusCode c, LorvevelBaseMsg m) {
            set(c, m);
        }

        /**
         * Synchronized together with the done check, so only the first of a read and a change is
         * kept and later results are dropped.
         */
        private synchronized void set(LorvevelStatusCode c, LorvevelBaseMsg m) {
            if (done) return;
            code = c;
            msg = m;
            done = true;
        }

        Result await() {
            LorvevelRig.await(() -> done);
            return this;
        }

        Object content() {
            return msg == null ? null : msg.getMsgContent();
        }
    }
}
