package com.lorvevel.sdk;

import com.lorvevel.liblinker.constant.TxSchedulePriority;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostDataListener;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The chip handshake after the link is up: chip name, NVDM version, device type and role.
 * Each is one RACE exchange on id 0x0301 (payload [item]); the answer is 0x5B
 * [6]=status [7]=item [8..]=value: the chip name in ASCII, or one byte (NVDM version,
 * DeviceType ordinal, role). Results go to the listener's onRead on their own thread.
 */
public class LorvevelCommonControl {
    static final String TAG = "LorvevelCommonControl";
    static final String LOCKER_KEY = "LorvevelCommon";
    public static final int RACE_GET_CHIP_INFO = 0x0301;
    public static final byte ITEM_CHIP_NAME = 0;
    public static final byte ITEM_NVDM_VERSION = 1;
    public static final byte ITEM_DEVICE_TYPE = 2;
    public static final byte ITEM_ROLE = 3;
    static final int TIMEOUT_MS = 3000;

    private final LorvevelLogger gLogger = LorvevelLogger.getInstance();
    private final LorvevelConnector mConnector;
    private final Timer mTimer = new Timer(TAG, true);
    private Request mPending;
    private final ArrayDeque<Request> mWaiting = new ArrayDeque<>();

    public LorvevelCommonControl(LorvevelSDK sdk, LorvevelConnector connector) {
        mConnector = connector;
        AbstractHost host = getHost();
        if (host != null) host.addHostDataListener(TAG, mDataListener);
    }

    private AbstractHost getHost() {
        return mConnector.getLorvevelLinker().getHost(mConnector.getDevice().getTargetAddr());
    }

    final void destroy() {
        mTimer.cancel();
        AbstractHost host = getHost();
        if (host != null) {
            host.removeHostDataListener(TAG);
            host.unlockScheduler(LOCKER_KEY);
        }
    }

    public final void getChipSettings(LorvevelDeviceListener listener) {
        request(ITEM_CHIP_NAME, listener);
    }

    public final void getNvdmVersion(LorvevelDeviceListener listener) {
        request(ITEM_NVDM_VERSION, listener);
    }

    public final void getDeviceType(LorvevelDeviceListener listener) {
        request(ITEM_DEVICE_TYPE, listener);
    }

    public final void getDeviceRole(LorvevelDeviceListener listener) {
        request(ITEM_ROLE, listener);
    }

    private void request(byte item, LorvevelDeviceListener listener) {
        final Request req = new Request(item, listener);
        req.timeout = new TimerTask() {
            @Override
            public void run() {
                if (finish(req)) deliver(req, LorvevelStatusCode.STATUS_TIMEOUT, "TIMEOUT");
            }
        };
        synchronized (this) {
            if (mPending != null) {
                mWaiting.add(req);
                return;
            }
            mPending = req;
        }
        send(req);
    }

    private void send(Request req) {
        mTimer.schedule(req.timeout, TIMEOUT_MS);
        getHost().sendToScheduler(req);
    }

    private synchronized boolean finish(Request req) {
        if (mPending != req) return false;
        mPending = null;
        req.timeout.cancel();
        AbstractHost host = getHost();
        if (host != null) host.unlockScheduler(LOCKER_KEY);
        Request next = mWaiting.poll();
        if (next != null) {
            mPending = next;
            send(next);
        }
        return true;
    }

    private void deliver(final Request req, final LorvevelStatusCode code, final Object content) {
        new Thread(() -> {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMsgContent(content);
            req.listener.onRead(code, msg);
        }).start();
    }

    private final HostDataListener mDataListener = new HostDataListener() {
        @Override
        public boolean onHostPacketReceived(byte[] packet) {
            if (packet.length < 8 || packet[1] != 0x5B || Converter.bytesToU16(packet[5], packet[4]) != RACE_GET_CHIP_INFO) return false;
            Request req;
            synchronized (LorvevelCommonControl.this) {
                req = mPending;
            }
            if (req == null || packet[7] != req.item || !finish(req)) return true;
            gLogger.d(TAG, "resp = " + Converter.byte2HexStr(packet));
            if (packet[6] != 0) {
                deliver(req, LorvevelStatusCode.STATUS_FAIL, "FAIL: status " + packet[6]);
                return true;
            }
            byte[] value = Arrays.copyOfRange(packet, 8, packet.length);
            Object content;
            switch (req.item) {
                case ITEM_CHIP_NAME:
                    content = new String(value, StandardCharsets.US_ASCII).trim();
                    break;
                case ITEM_DEVICE_TYPE:
                    content = DeviceType.values()[value[0] % DeviceType.values().length];
                    break;
                default:
                    content = value[0];
                    break;
            }
            deliver(req, LorvevelStatusCode.STATUS_SUCCESS, content);
            return true;
        }

        @Override
        public void onHostScheduleTimeout(TxScheduler.ITxScheduledData scheduledData) {
        }
    };

    private static final class Request implements TxScheduler.ITxScheduledData {
        final byte item;
        final LorvevelDeviceListener listener;
        TimerTask timeout;
        private boolean mSent;

        Request(byte item, LorvevelDeviceListener listener) {
            this.item = item;
            this.listener = listener;
        }

        @Override
        public byte[] getData() {
            mSent = true;
            return new RacePacket(RacePacket.TYPE_CMD, RACE_GET_CHIP_INFO, new byte[]{item}).getRaw();
        }

        @Override
        public TxSchedulePriority getPriority() {
            return TxSchedulePriority.High;
        }

        @Override
        public String getLockerKey() {
            return LOCKER_KEY;
        }

        @Override
        public boolean isWaitingResp() {
            return mSent;
        }
    }
}
