/*
 * Drives one Android Bluetooth GATT link to the address held in a GattLinkParam. It turns the
 * platform's callback-based API into a queue that runs one task at a time. Public calls check
 * mIsConnected, wrap the request in a GattTask and pass it to addTask. execTask then starts a
 * per-task timeout Timer and issues the BluetoothGatt call, and the matching mGattCallback method
 * either posts runNextTask to the main looper or retries through runTaskRetry, reporting failure
 * and calling closeGatt once retries run out. Separately, startCheckConnectable scans (and from
 * Android 13 queries the LE Audio profile) until the target reappears and then reports
 * onGattReadyToReconnect. The expected order is open, wait for onGattConnected, then init.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothLeAudio;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.lorvevel.liblinker.constant.UuidTable;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.physical.AbstractPhysical;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Controls a GATT link: GATT operations are queued and run one at a time,
 * and the results are passed to the registered listeners via {@link GattListenerMgr}.
 */
public class GattController extends AbstractPhysical {
    /**
     * Reassigned by open() to "LorvevelGATT_" plus the link address, so log lines written after
     * open carry the device they belong to.
     */
    private String TAG = "LorvevelGATT";
    Context mContext;
    BluetoothManager mBluetoothManager;
    /**
     * Only a starting value: open() fetches the default adapter again before use, and rejects a
     * null adapter (no Bluetooth on the device) with code 3001.
     */
    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    BluetoothLeAudio mBluetoothProfileLEA = null;
    BluetoothLeScanner mBluetoothLeScanner;
    LEAProfileServiceListener mLeaProfileServiceListener;
    GattLinkParam mGattLinkParam;
    /**
     * Raised only by the STATE_CONNECTED callback or, in the two-argument constructor, from
     * BluetoothManager's current GATT state. Cleared by closeGatt and by any non-success
     * connection status. Every public GATT method and every do-method gates on it through
     * isOpened().
     */
    volatile boolean mIsConnected = false;
    /**
     * Raised as soon as a scan is requested, before scanLE's delayed runnable starts it, and
     * lowered by a stop request or onScanFailed. volatile makes writes from timer and binder
     * threads visible to the main looper.
     */
    volatile boolean mIsScaning = false;
    // lock flag
    private Object mFlowLock = new Object();
    // timer
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    // listener
    private GattListenerMgr mGattListenerMgr = new GattListenerMgr();
    // task
    private ConcurrentLinkedQueue<GattTask> mTaskQueue = new ConcurrentLinkedQueue<>();
    /**
     * Task whose completion callback is awaited. Null means idle, the only state in which addTask
     * starts a task at once. It stays set after its platform call returns until runNextTask polls
     * the queue again or closeGatt clears it.
     */
    private GattTask mRunningTask = null;
    /**
     * One-shot timeout for mRunningTask, recreated by every execTask and canceled by runNextTask,
     * by runTaskRetry when giving up, and by closeGatt. When it fires, GattTimeoutTask runs on
     * this timer's own thread.
     */
    private Timer mTaskTimer = null;
    private TimerTask mTaskTimerTask = null;
    // scan parameter
    private Timer mScanTimer = null;
    private Timer mScanLeaTimer = null;
    private TimerTask mScanTimerTask = null;
    private TimerTask mScanLeaTimerTask = null;
    /**
     * Scan lifetime in ms: 240000, or 4 minutes, unless setReconnectParam replaces it with
     * periodMs × maxLoopCnt. Divided by PERIOD_MS_OF_LEA_SCAN it also gives the LE Audio query
     * limit: 240000 / 3000 = 80.
     */
    private int TIMEOUT_MS_OF_BLE_SCAN = 240000;
    /**
     * From Android 13, the first LE Audio profile query runs 10 s after the scan starts and then
     * repeats every PERIOD_MS_OF_LEA_SCAN (3 s).
     */
    private int DELAY_MS_OF_LEA_SCAN = 10000;
    private int PERIOD_MS_OF_LEA_SCAN = 3000;
    /**
     * LE Audio queries made in the current scan. It is reset to 0 on start and set to the limit on
     * stop, so a late tick takes the stop branch instead of querying.
     */
    private int mCountLeaScan = 0;
    /**
     * Wait between finding the target and calling onGattReadyToReconnect, in ms. It can be changed
     * through setReconnectParam.
     */
    private int DELAY_MS_TO_NOTIFY_CONNECTABLE = 2000;
    // periodic check of connected GATT devices
    private Timer mTimerForCheckProfile; //Timer
    /**
     * Timer pair for CheckProfileTask. startCheckLeaConnectedDevices creates it, and
     * stopCheckLeaConnectedDevices or startCheckConnectable cancels it.
     */
    private TimerTask mTimerTaskForCheckProfile; //TimerTask
    /**
     * Both the first delay and the repeat interval of CheckProfileTask, in ms.
     */
    private int PERIOD_MS_TO_CHECK_PROFILE = 6000;
    /**
     * -1 means no baseline yet: the first CheckProfileTask run only records the count, and later
     * runs report code 3031 whenever it differs. Stopping the check does not reset it, so a
     * restart compares against the last count seen.
     */
    private int mGattDeviceCnt = -1;
    /**
     * Incremented on each LE Audio match. Its parity picks the direction in which
     * LEAProfileServiceListener walks the connected-device list.
     */
    private int mLeaReconnectCnt = 0;
    /**Lorvevel Gatt Transmitting characteristic, main gatt abstract Tx. */
    BluetoothGattCharacteristic mTxCharacteristic = null;
    /**Lorvevel Gatt receiving characteristic, main gatt abstract Rx. */
    BluetoothGattCharacteristic mRxCharacteristic = null;
    /**
     * Current client object: doConnect replaces it and closeGatt nulls it. Tasks built by init(),
     * close() and the public methods receive the value current when they are queued.
     */
    BluetoothGatt mGatt;

    /**
     * constructors.
     * @param context is in {@link Context} format.
     */
    public GattController(Context context) {
        // Nothing connects here: open() supplies the link parameter and queues the connection.
        mContext = context;
        mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    /**
     * constructors.
     * @param context is in {@link Context} format.
     * @param gatt is in {@link BluetoothGatt} format.
     */
    public GattController(Context context, BluetoothGatt gatt) {
        mContext = context;
        mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mGatt = gatt;
        // Adopts a gatt created elsewhere and takes the connected flag from BluetoothManager. Its
        // events keep going to the callback it was created with, not mGattCallback, until
        // doConnect replaces it. mGattLinkParam is still null, so call setGattLinkParam before any
        // method that logs or filters by the link address.
        if (mBluetoothManager.getConnectionState(mGatt.getDevice(), BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED) {
            mIsConnected = true;
        }
    }

    /**
     * Add gatt state listener.
     * @param tag is in {@link String} format.
     * @param listener is in {@link GattListener} format.
     */
    public final void addGattStateListener(String tag, GattListener listener) {
        mGattListenerMgr.addListener(tag, listener);
    }

    /**
     * Remove gatt state listener.
     * @param tag is in {@link String} format.
     */
    public final void removeGattStateListener(String tag) {
        mGattListenerMgr.removeListener(tag);
    }

    /**
     * Set gatt link parameter.
     * @param gattLinkParam is in {@link GattLinkParam} format.
     */
    public final void setGattLinkParam(
            GattLinkParam gattLinkParam) {
        // The callbacks, scan matching and every not-connected log line read the link address from
        // this object. open() overwrites it.
        mGattLinkParam = gattLinkParam;
    }

    /**
     *Open the gatt connection to the device given by the link parameter.
     *@param linkParam is in {@link LinkParam} format. Shall not be null.
     *@return error code in integer format.
     */
    @Override
    public final int open(LinkParam linkParam) {
        gLogger.d(TAG, "function = open()");

        // check link parameter
        if (linkParam == null) {
            gLogger.e(TAG, "error = linkParam is invalid");
            return 3001;
        }

        // initialize
        mGattLinkParam = (GattLinkParam) linkParam;
        // The cast above throws ClassCastException for any LinkParam that is not a GattLinkParam;
        // a null parameter was rejected earlier with 3001.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        String bdAddr = mGattLinkParam.getLinkAddress();

        // check Bluetooth utility
        TAG = "LorvevelGATT_" + bdAddr;
        gLogger.d(TAG, "rename TAG");
        // A null adapter or a null address returns 3001 before any gatt state is touched.
        if (mBluetoothAdapter == null || bdAddr == null) {
            gLogger.e(TAG, "error = BluetoothAdapter not initialized or invalid parameter.");
            return 3001;
        }

        // disconnect ble if it's connected
        if (mGatt != null) {
            // A connected gatt is left alone and 3003 is returned. An unconnected one is torn down
            // through closeGatt, which also drops the running and queued tasks, so the new CONNECT
            // task starts on an idle queue.
            if (isOpened()) {
                gLogger.d(TAG, "state = " + bdAddr + " is already connected!");
                return 3003;
            }
            closeGatt();
        }

        // get remote device
        BluetoothDevice targetDevice = mBluetoothAdapter.getRemoteDevice(bdAddr);
        // getRemoteDevice throws IllegalArgumentException for an address that is not in valid
        // colon-separated hex form; this check only covers a null return.
        if (targetDevice == null) {
            gLogger.e(TAG, "error = Device not found.");
            return 3001;
        }

        // connect gatt and add listener
        GattTask gattTask = GattTask.createConnectTask(targetDevice, mGattLinkParam.getTargetTransport().getValue());
        // Ten seconds for the whole attempt. If STATE_CONNECTED has not arrived by then,
        // GattTimeoutTask reports code 3001 and closes the gatt instead of moving on to a next
        // task.
        gattTask.setTimeoutMs(10000);

        // add task
        addTask(gattTask);

        // 0 only means the connection is queued. The outcome arrives later as onGattConnected, or
        // as onGattFailed from a failed status or the timeout.
        return 0;
    }

    /**
     * Discover services, set connection priority and MTU, then initialize Tx/Rx.
     * @return error code in integer format.
     */
    @Override
    public final int init() {
        gLogger.d(TAG, "function = init()");
        // Called before the connection completes, it returns 3002 and queues nothing.
        if (!isOpened()) {
            gLogger.d(TAG, "error = " + mGattLinkParam.getLinkAddress() + " is not connected!");
            return 3002;
        }
        // The requests are only queued, in the order discovery, priority, MTU, Tx/Rx setup. Each
        // starts after the callback or timeout of the one before, so Tx/Rx setup sees the services
        // that discovery found. Their boolean results are not checked. Called from
        // onGattConnected, these tasks wait behind the still-running CONNECT task.
        discoverServices(); // without listener
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // A priority of 0 or less skips the request. MTU is requested only for an LE
            // transport. Both need an API level above Lollipop.
            if (mGattLinkParam.getConnPriority() > 0) {
                setConnectionPriority(mGattLinkParam.getConnPriority());
            }
            if (mGattLinkParam.getTargetTransport() == GattLinkParam.TransportEnum.LE) {
                setMtu(mGattLinkParam.getMtu());
            }
        }
        // addTask
        addTask(GattTask.createInitTxRxTask(mGatt, mGattLinkParam));
        return 0;
    }

    /**
     * Disconnect the gatt connection.
     * @return error code in integer format
     */
    @Override
    public final int close() {
        gLogger.d(TAG, "function = close()");
        // Only queues a disconnect. closeGatt, the queue clearing and onGattDisconnected follow
        // from the STATE_DISCONNECTED callback. If that callback never comes, GattTimeoutTask only
        // reports a timeout and moves on.
        if (!isOpened()) {
            gLogger.d(TAG, "error = " + mGattLinkParam.getLinkAddress() +
                    " is not connected!");
            return 3002;
        }

        // add task
        addTask(GattTask.createDisconnectTask(mGatt));

        return 0;
    }

    /**
     * Shutdown clean up all of gatt function.
     */
    @Override
    public final void destroy() {
        gLogger.d(TAG, "function = destroy()");
        // Listeners are cleared before the disconnect is queued, and the scan stops next. When not
        // connected, close() returns 3002, queues nothing, and destroy ignores that code.
        mGattListenerMgr.clearListener();
        stopCheckConnectable();
        close();
    }

    /**
     * Flag to know if gatt is open.
     * @return {@link Boolean}.The result from gatt is open successfully.
     */
    @Override
    public final boolean isOpened() {
        return mIsConnected;
    }

    /**
     * Write the information to the gatt transmitting channel.
     * @param msg is in <code>byte[]</code> format.Shall not be null.
     * @return error code in integer format
     */
    @Override
    public final int write(byte[] msg) {
        // Sends through the Tx characteristic chosen by GattInitThread. Until that thread has run,
        // mTxCharacteristic is null and the queued write throws inside execTask, which reports
        // code 3021 and closes the gatt. A 0 return only means the write was queued.
        return writeCharacteristic(mTxCharacteristic, msg);
    }

    /**
     * Start check current channel can use.
     */
    @Override
    public final void startCheckConnectable() {
        gLogger.d(TAG, "function = startCheckConnectable");
        // Cancels the device-count check of startCheckLeaConnectedDevices, which uses this timer
        // pair, then starts the reconnect scan unless one is already running. Both steps hold
        // mFlowLock, so a concurrent stop cannot interleave with them.
        synchronized (mFlowLock) {
            /** LEA ProfileServiceListener */
            if (mTimerForCheckProfile != null) {
                mTimerForCheckProfile.cancel();
                mTimerForCheckProfile = null;
            }
            if (mTimerTaskForCheckProfile != null) {
                mTimerTaskForCheckProfile.cancel();
                mTimerTaskForCheckProfile = null;
            }
            /** GATT BLE Scan */
            if (!mIsScaning) {
                scanLE(true);
            }
        }
    }

    /**
     * Stop check current channel can use.
     */
    @Override
    public final void stopCheckConnectable() {
        synchronized (mFlowLock) {
            /** GATT BLE Scan */
            if (mIsScaning) {
                // Called by doConnect, doDeviceFoundAction and both scan timeout tasks. A call
                // while not scanning does nothing.
                scanLE(false);
            }
        }
    }

    /**
     * Set before startCheckConnectable, parameters used to check whether the current channel can be used.
     * @param periodMs check period.
     * @param maxLoopCnt loop count.
     * @param reconnectDelayMs delay before the message to reconnect.
     */
    @Override
    public final void setReconnectParam(int periodMs, int maxLoopCnt, int reconnectDelayMs) {
        gLogger.d(TAG, "function = setReconnectParam: " + "periodMS: " + periodMs +
                "; maxLoopCount: " + maxLoopCnt + "; reconnectDelayMS: " + reconnectDelayMs);
        // Both values are read when a scan starts, so set them beforehand. Example: periodMs 3000
        // and maxLoopCnt 20 give a 60000 ms scan and 60000 / 3000 = 20 LE Audio queries. The
        // product is an int: above Integer.MAX_VALUE it wraps negative, Timer.schedule then
        // throws, and scanLE's runnable catches that after scanning has already begun.
        TIMEOUT_MS_OF_BLE_SCAN = periodMs * maxLoopCnt;
        DELAY_MS_TO_NOTIFY_CONNECTABLE = reconnectDelayMs;
    }

    /* Public Methods (GATT) */

    public final synchronized boolean setNotification(BluetoothGattCharacteristic characteristic, boolean isEnable) {
        // The characteristic must be non-null, since its UUID is logged before any check. Returns
        // false without queuing when not connected or when PROPERTY_NOTIFY is missing. true means
        // queued; the outcome comes as onGattNotificationStateChanged or onGattFailed. These
        // methods lock on this, and addTask takes mFlowLock inside.
        gLogger.d(TAG, "function = setNotification(): " + "charUUID:" + " " +
                characteristic.getUuid().toString() + "; isEnabled: " + isEnable);

        // check
        if (!isOpened()) {
            gLogger.e(TAG, "error = " + mGattLinkParam.getLinkAddress() + " is not connected!");
            return false;
        }
        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
            gLogger.e(TAG, "error = Cannot find PROPERTY_NOTIFY");
            return false;
        }

        // add task
        addTask(GattTask.createSetNotificationTask(mGatt, characteristic, isEnable));

        return true;
    }

    public final synchronized boolean setMtu(int mtu) {
        // true means queued only. doSetMTU ignores requestMtu's result, so a refused request
        // produces no onMtuChanged and the task ends through its timeout.
        gLogger.d(TAG, "function = setMtu(): " + "mtu: " + mtu);

        // check
        if (!isOpened()) {
            gLogger.e(TAG, "error = " + mGattLinkParam.getLinkAddress() + " is not connected!");
            return false;
        }

        // add task
        addTask(GattTask.createSetMtuTask(mGatt, mtu));

        return true;
    }

    public final synchronized boolean setConnectionPriority(int priority) {
        // No callback in mGattCallback completes this request, so doSetConnectionPriority advances
        // the queue itself right after issuing it.
        gLogger.d(TAG, "function = setConnectionPriority(): " + "priority: " + priority);

        // check
        if (!isOpened()) {
            gLogger.e(TAG, "error = " + mGattLinkParam.getLinkAddress() + " is not connected!");
            return false;
        }

        // add task
        addTask(GattTask.createSetConnectionPriorityTask(mGatt, priority));

        return true;
    }

    public final synchronized boolean discoverServices() {
        // Success continues in onServicesDiscovered, which advances the queue only while
        // DISCOVER_SERVICES is the running task.
        gLogger.d(TAG, "function = discoverServices()");

        // check
        if (!isOpened()) {
            gLogger.e(TAG, "error = " + mGattLinkParam.getLinkAddress() + " is not connected!");
            return false;
        }

        // add task
        addTask(GattTask.createDiscoverServiceTask(mGatt));

        return true;
    }

    public final synchronized boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        // The value read reaches listeners through onGattCharacteristicChanged, the same call used
        // for notifications.
        gLogger.d(TAG, "function = readCharacteristic()");

        // check
        if (!isOpened()) {
            gLogger.e(TAG, "error = " + mGattLinkParam.getLinkAddress() + " is not connected!");
            return false;
        }

        // add task
        addTask(GattTask.createReadCharacteristicTask(mGatt, characteristic));

        return true;
    }

    /**
     * Write data to gatt characteristic object.
     * @param characteristic is in {@link BluetoothGattCharacteristic} format.
     * @param data is in <code>byte[]</code> format.
     * @return error code in integer format
     */
    public final synchronized int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data) {
        // Writes share the queue with every other operation, so a burst goes out one at a time,
        // each waiting for onCharacteristicWrite. Returns 0 once queued and 3002 when not
        // connected.
        gLogger.d(TAG, "function = writeCharacteristic()");

        // check
        if (!isOpened()) {
            gLogger.e(TAG, "error = " + mGattLinkParam.getLinkAddress() + " is not connected!");
            return 3002;
        }

        // add task
        addTask(GattTask.createWriteCharacteristicTask(mGatt, characteristic, data));

        return 0;
    }

    /**
     * Get a list of support services on gatt.
     * @return GATT supported service list.
     */
    public final synchronized List<BluetoothGattService> getSupportedGattServices() {
        // Reads mGatt's service list directly without queuing. The list reflects the last
        // completed service discovery, so call it after onGattServicesDiscovered. Returns null
        // when not connected.
        gLogger.d(TAG, "function = getSupportedGattServices()");

        // check
        if (!isOpened()) {
            gLogger.e(TAG, "error = " + mGattLinkParam.getLinkAddress() + " is not connected!");
            return null;
        }

        return mGatt.getServices();
    }

    /**
     * Get a gatt characteristic instance through a given UUID.
     * @param serviceUUID is in {@link String} format.
     * @param charUUID is in {@link String} format.
     * @return GATT characteristic object.
     */
    public final synchronized BluetoothGattCharacteristic getCharacteristic(String serviceUUID, String charUUID) {
        // UUID.toString() gives lowercase hex, so the case-insensitive compare lets an uppercase
        // serviceUUID match. The loop does not break, so when several services share a UUID the
        // last one is used. A malformed charUUID makes UUID.fromString throw
        // IllegalArgumentException, and an absent characteristic yields null.
        gLogger.d(TAG, "function = getCharacteristic: " + "serviceUUID: " + serviceUUID + "; charUUID: " + charUUID);

        // check
        if (!isOpened()) {
            gLogger.e(TAG, "error = " + mGattLinkParam.getLinkAddress() + " is not connected!");
            return null;
        }

        BluetoothGattService targetService = null;
        List<BluetoothGattService> gattServicesList = mGatt.getServices();
        for (BluetoothGattService gattService : gattServicesList) {
            if (gattService != null && gattService.getUuid() != null &&
                    serviceUUID.equalsIgnoreCase(gattService.getUuid().toString())) {
                targetService = gattService;
            }
        }
        if (targetService == null) {
            gLogger.e(TAG, "error = targetService is null");
            return null;
        }

        return targetService.getCharacteristic(UUID.fromString(charUUID));
    }

    /**
     * Start read rssi.
     */
    public final synchronized boolean readRemoteRssi() {
        // Queued like the other operations; the value arrives through onGattReadRemoteRssi.
        gLogger.d(TAG, "function = readRemoteRssi()");

        // check
        if (!isOpened()) {
            gLogger.e(TAG, "error = " + mGattLinkParam.getLinkAddress() + " is not connected!");
            return false;
        }

        // add task
        addTask(GattTask.createReadRemoteRssiTask(mGatt));

        return true;
    }

    /* Private Methods */

    private void addTask(GattTask task) {
        // synchronize adding task
        synchronized (mFlowLock) {
            // add new task into queue
            mTaskQueue.offer(task);
            // if there is no task running, run task, otherwise, wait for task complete
            if (mRunningTask == null) {
                // On an idle queue the task starts now. Otherwise it waits until a callback,
                // GattTimeoutTask or GattInitThread calls runNextTask. mFlowLock is a reentrant
                // monitor, so runNextTask can take it again here.
                runNextTask();
            }
        }
    }

    private void runNextTask() {
        gLogger.d(TAG, "function = runNextTask()");
        // Cancels the finished task's timer, then polls. An empty queue leaves mRunningTask null,
        // the idle state addTask checks for.
        synchronized (mFlowLock) {
            // cancel timer
            if (mTaskTimer != null) {
                mTaskTimer.cancel();
                mTaskTimer = null;
            }
            if (mTaskTimerTask != null) {
                mTaskTimerTask.cancel();
                mTaskTimerTask = null;
            }
            // get next task
            mRunningTask = mTaskQueue.poll();
            if (mRunningTask == null) {
                gLogger.d(TAG, "state = TaskQueue is empty!");
                return;
            }
            // do new task
            GattTask task = mRunningTask;
            // When the platform call is refused, onGattTaskTimeout is sent with -1 but the task
            // stays running. Its timer, already scheduled by execTask, later fires
            // GattTimeoutTask, which moves on (or, for CONNECT, closes the gatt). If execTask
            // threw instead, closeGatt has already emptied the queue and nulled mGatt.
            if (!execTask(task)) {
                gLogger.e(TAG, "error = Failed in execTask: " + task.getType().name());
                mGattListenerMgr.onGattTaskTimeout(mGatt, task.getType().toString(), -1);
            }
        }
    }

    private boolean runTaskRetry() {
        // Re-executes the running task while its retry count differs from its maximum, raising the
        // count first, and returns execTask's result. Example: count 0 and maximum 2 give two
        // reruns, and the third failure returns false. On false the timeout is canceled and the
        // caller reports failure, usually followed by closeGatt.
        synchronized (mFlowLock) {
            // if retries remain, run the task again; otherwise return false so the caller can fail the task
            if (mRunningTask != null && mRunningTask.getRetryCount() != mRunningTask.getMaxRetryCount()) {
                // type of task haven't change, count++
                mRunningTask.setRetryCount(mRunningTask.getRetryCount() + 1);
                gLogger.d(TAG, "state = " + mRunningTask.getType().name() + " retry count= " + mRunningTask.getRetryCount());
                return execTask(mRunningTask);
            } else {
                // cancel timer
                if (mTaskTimer != null) {
                    mTaskTimer.cancel();
                    mTaskTimer = null;
                }
                if (mTaskTimerTask != null) {
                    mTaskTimerTask.cancel();
                    mTaskTimerTask = null;
                }
                return false;
            }
        }
    }

    private boolean execTask(GattTask task) {
        boolean bRst = false;
        // The timeout is scheduled before the operation, so even a refused call leaves a pending
        // GattTimeoutTask. true means the stack accepted the request, not that it finished;
        // completion comes through mGattCallback. Any exception reports code 3021 with the task
        // type, runs closeGatt and returns false.
        try {
            gLogger.d(TAG, "state = execTask: " + task.getType().name());

            // cancel timer
            if (mTaskTimer != null) {
                mTaskTimer.cancel();
                mTaskTimer = null;
            }
            if (mTaskTimerTask != null) {
                mTaskTimerTask.cancel();
                mTaskTimerTask = null;
            }

            // start timer
            mTaskTimer = new Timer();
            mTaskTimerTask = new GattTimeoutTask();
            // Fires after task.getTimeoutMs() unless a later execTask, runNextTask, runTaskRetry
            // or closeGatt cancels it first.
            mTaskTimer.schedule(mTaskTimerTask, task.getTimeoutMs());

            // if the return value is 0, then is success
            switch (task.getType()) {
                // int-returning do-methods count as success only on 0. The others return the
                // platform boolean or their own checks. An unknown type leaves bRst false.
                case CONNECT:
                    bRst = (doConnect(task.getConnectParam()) == 0);
                    break;
                case INITIALIZE_TXRX:
                    bRst = (doInitializeTxRx(task.getGatt(), task.getGattLinkParam()) == 0);
                    break;
                case DISCONNECT:
                    bRst = (doDisconnect(task.getGatt()) == 0);
                    break;
                case DISCOVER_SERVICES:
                    bRst = (doDiscoverServices() == 0);
                    break;
                case SET_MTU:
                    bRst = doSetMTU(task.getMtuParam());
                    break;
                case SET_CONNECTION_PRIORITY:
                    bRst = doSetConnectionPriority(task.getConnectionPriorityParam());
                    break;
                case SET_NOTIFICATION:
                    bRst = doSetNotification(task.getNotificationParam());
                    break;
                case WRITE_CHARACTERISTIC:
                    bRst = doWriteCharacteristic(task.getWriteCharacteristicParam());
                    break;
                case READ_CHARACTERISTIC:
                    bRst = doReadCharacteristic(task.getReadCharacteristicParam());
                    break;
                case WRITE_DESCRIPTOR:
                    bRst = doWriteDescriptor(task.getWriteDescriptorParam());
                    break;
                case READ_REMOTE_RSSI:
                    bRst = doReadRemoteRssi();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            gLogger.e(e);
            mGattListenerMgr.onGattFailed(mGatt, task.getType().name(), 3021);
            closeGatt();
        }
        return bRst;
    }

    /* do task methods */

    private int doConnect(ConnectParam param) {
        gLogger.d(TAG, "function = doConnect: " + param.getTargetBtDevice().getAddress());
        gLogger.d(TAG, "Transport: " + param.getTargetTransport());

        // The reconnect scan is stopped and any previous gatt closed before mGatt is replaced.
        // autoConnect false makes this a direct attempt, and the transport-aware overload exists
        // only from Android M. A 0 return means the attempt began; the CONNECT task stays running
        // until STATE_CONNECTED posts runNextTask.
        stopCheckConnectable();
        if (mGatt != null) {
            mGatt.close();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mGatt = param.getTargetBtDevice().connectGatt(mContext, false, mGattCallback);
        } else {
            mGatt = param.getTargetBtDevice().connectGatt(mContext, false, mGattCallback, param.getTargetTransport());
        }

        if (mGatt == null) {
            gLogger.e(TAG, "error = connectGatt return null");
            return 3001;
        }

        return 0;
    }

    private int doInitializeTxRx(BluetoothGatt gatt, GattLinkParam gattLinkParam) {
        gLogger.d(TAG, "function = doInitializeTxRx()");
        // The work moves to GattInitThread and 0 is returned at once. INITIALIZE_TXRX stays
        // running until the thread's descriptor write reaches onDescriptorWrite, the thread posts
        // runNextTask on failure, or the timeout fires. Services are read from mGatt; the gatt
        // argument only gates the start.
        if (gatt != null) {
            gLogger.d(TAG, "variable = BDA: " + gatt.getDevice().getAddress());
            GattInitThread gattInitThread =
                    new GattInitThread(mGatt.getServices());
            gattInitThread.start();
        }

        return 0;
    }

    private int doDisconnect(BluetoothGatt gatt) {
        // Returns 0 right after gatt.disconnect(). The STATE_DISCONNECTED callback then runs
        // closeGatt, which removes this task along with the rest of the queue. A null gatt does
        // nothing, and the task ends by timeout.
        if (gatt != null) {
            gLogger.d(TAG, "state = Trying to disconnect gatt: " +
                    gatt.getDevice().getAddress());
            gatt.disconnect();
        }

        return 0;
    }

    private void closeGatt() {
        gLogger.d(TAG, "function = closeGatt()");
        // Full teardown under mFlowLock, reached from callers, binder callbacks, timer threads and
        // GattInitThread. It cancels the task timeout, disconnects and closes the gatt, drops the
        // running task and every queued one without notifying anyone, and clears the connected
        // flag. Scan timers and the Tx/Rx characteristics are left as they are.
        synchronized (mFlowLock) {
            // cancel timer
            if (mTaskTimer != null) {
                mTaskTimer.cancel();
                mTaskTimer = null;
            }
            if (mTaskTimerTask != null) {
                mTaskTimerTask.cancel();
                mTaskTimerTask = null;
            }
            if (mGatt != null) {
                mGatt.disconnect();
                mGatt.close();
                mGatt = null;
            }
            mRunningTask = null;
            mTaskQueue.clear();
            mIsConnected = false;
        }
    }

    private int doDiscoverServices() {
        gLogger.d(TAG, "function = doDiscoverServices()");

        // Returns 3002 for a missing gatt or no connection and 3011 when the stack refuses
        // discovery. execTask maps every non-zero code to false.
        if (mGatt == null) {
            gLogger.e(TAG, "error = gatt is null");
            return 3002;
        }

        // check gatt status
        if (!isOpened()) {
            gLogger.e(TAG, "error = gatt is not connected");
            return 3002;
        }

        // discover services
        gLogger.d(TAG, "state = discoverServices: " + mGatt.getDevice().getAddress());

        return (mGatt.discoverServices() ? 0 : 3011);
    }

    private boolean doSetMTU(MtuParam param) {
        gLogger.d(TAG, "function = doSetMTU()");

        // check gatt status
        if (!isOpened()) {
            gLogger.e(TAG, "error = GATT is not connected");
            return false;
        }

        // set mtu
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            gLogger.e(TAG, "error = requestMtu is only supported after the Android " +
                    "version-LOLLIPOP");
            return false;
        }
        // requestMtu needs Lollipop or later, and below that the task fails at once. Its boolean
        // result is ignored, so this returns true even when the stack refuses the request.
        mGatt.requestMtu(param.getTargetMTU());

        return true;
    }

    private boolean doSetConnectionPriority(ConnectionPriorityParam param) {
        gLogger.d(TAG, "function = doSetConnectionPriority()");

        // check gatt status
        if (!isOpened()) {
            gLogger.e(TAG, "error = GATT is not connected");
            return false;
        }

        // set connection priority
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            gLogger.e(TAG, "error = requestConnectionPriority is only supported after the " +
                    "Android version-LOLLIPOP");
            return false;
        }
        mGatt.requestConnectionPriority(param.getTargetConnectionPriority());
        // No completion callback is awaited. Posting runNextTask instead of calling it lets
        // execTask return before the next task starts, so the next execTask does not run nested
        // inside this one.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                runNextTask();
            }
        });

        return true;
    }

    private boolean doSetNotification(NotificationParam param) {
        // Works in two steps. setCharacteristicNotification switches local delivery, then the
        // descriptor named UuidTable.SPEC_GATT_DESCRIPTOR_UUID is written with
        // ENABLE_NOTIFICATION_VALUE or DISABLE_NOTIFICATION_VALUE. Completion is reported in
        // onDescriptorWrite. GattInitThread also calls this directly, outside the queue, while
        // INITIALIZE_TXRX is the running task.
        gLogger.d(TAG, "function = doSetNotification()");

        // check gatt status
        if (!isOpened()) {
            gLogger.e(TAG, "error = GATT is not connected");
            return false;
        }

        // set notify
        if (!mGatt.setCharacteristicNotification(param.getTargetCharacteristic(), param.getTargetState())) {
            gLogger.e(TAG, "error = setCharacteristicNotification return false");
            return false;
        }

        // write descriptor
        BluetoothGattDescriptor descriptor = param.getTargetCharacteristic().
                getDescriptor(UuidTable.SPEC_GATT_DESCRIPTOR_UUID);
        if (descriptor == null) {
            gLogger.e(TAG, "error = getDescriptor return null");
            return false;
        }
        descriptor.setValue(param.getTargetState() ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE :
                BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        BluetoothGattCharacteristic bgc = descriptor.getCharacteristic();
        // The descriptor write is issued with the parent characteristic's write type forced to
        // WRITE_TYPE_DEFAULT. The previous type is put back once writeDescriptor accepts the
        // request.
        final int writeTypeOriginal = bgc.getWriteType();
        bgc.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if (!mGatt.writeDescriptor(descriptor)) {
            gLogger.e(TAG, "error = writeDescriptor return false");
            return false;
        }
        bgc.setWriteType(writeTypeOriginal);

        return true;
    }

    private boolean doWriteCharacteristic(WriteCharacteristicParam param) {
        gLogger.d(TAG, "function = doWriteCharacteristic()");

        // check gatt status
        if (!isOpened()) {
            gLogger.e(TAG, "error = GATT is not connected");
            return false;
        }

        // write characteristic
        BluetoothGattCharacteristic characteristic = param.getTargetCharacteristic();
        // The data is staged on the characteristic object and sent with whatever write type that
        // object currently has. Success continues in onCharacteristicWrite.
        if (!characteristic.setValue(param.getTargetData())) {
            gLogger.e(TAG, "error = characteristic.setValue return false");
            return false;
        }
        gLogger.d(TAG, "write = " + Converter.byte2HexStr(param.getTargetData()));

        return mGatt.writeCharacteristic(characteristic);
    }

    private boolean doReadCharacteristic(ReadCharacteristicParam param) {
        gLogger.d(TAG, "function = doReadCharacteristic()");

        // check gatt status
        if (!isOpened()) {
            gLogger.e(TAG, "error = GATT is not connected");
            return false;
        }

        // read characteristic
        BluetoothGattCharacteristic characteristic = param.getTargetCharacteristic();

        // Returns only whether the stack accepted the read; the value comes back in
        // onCharacteristicRead.
        return mGatt.readCharacteristic(characteristic);
    }

    private boolean doWriteDescriptor(WriteDescriptorParam param) {
        // Writes the descriptor named by the task's UUID with the task's value, using the same
        // write-type handling as doSetNotification. It then writes the characteristic itself and
        // returns the result of that second write.
        gLogger.d(TAG, "function = doWriteDescriptor()");

        // check gatt status
        if (!isOpened()) {
            gLogger.e(TAG, "error = GATT is not connected");
            return false;
        }

        // write descriptor
        BluetoothGattDescriptor descriptor = param.getTargetCharacteristic().
                getDescriptor(param.getTargetUuid());
        if (descriptor == null) {
            gLogger.e(TAG, "error = getDescriptor return null");
            return false;
        }
        descriptor.setValue(param.getTargetValue());
        BluetoothGattCharacteristic bgc = descriptor.getCharacteristic();
        final int writeTypeOriginal = bgc.getWriteType();
        bgc.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if (!mGatt.writeDescriptor(descriptor)) {
            gLogger.e(TAG, "error = writeDescriptor return false");
            return false;
        }
        bgc.setWriteType(writeTypeOriginal);

        return mGatt.writeCharacteristic(param.getTargetCharacteristic());
    }

    private boolean doReadRemoteRssi() {
        gLogger.d(TAG, "function = doReadRemoteRssi()");

        // check gatt status
        if (!isOpened()) {
            gLogger.e(TAG, "error = GATT is not connected");
            return false;
        }

        // readRemoteRssi's result is ignored, so a refused read still returns true and ends only
        // through the timeout.
        mGatt.readRemoteRssi();

        return true;
    }

    // gatt callback

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Last state accepted by onConnectionStateChange, used to drop repeated reports. It lives
        // in the callback object and closeGatt does not reset it.
        private int currentState = BluetoothProfile.STATE_DISCONNECTED;

        @Override
        public synchronized void onConnectionStateChange(BluetoothGatt gatt, int status,
                                                         int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            String bdAddr = gatt.getDevice().getAddress();
            // Events are matched case-insensitively against the link address, and those for any
            // other device are ignored. Every callback in this object checks this first.
            if (!bdAddr.equalsIgnoreCase(mGattLinkParam.getLinkAddress())) {
                gLogger.d(TAG, "state = skip! target BDA: " + mGattLinkParam.getLinkAddress());
                return;
            }

            String deviceName = gatt.getDevice().getName();
            gLogger.d(TAG, "function = " + deviceName + "(" + bdAddr +
                    "): onConnectionStateChange: status: " + status + "; newState: " + newState);
        
            // if connection is sucessful...
            if (status == BluetoothGatt.GATT_SUCCESS || status == 0x15) {
                // Status GATT_SUCCESS and 0x15 both take this branch. A repeat of the current
                // state is dropped, except a repeated STATE_CONNECTED while mIsConnected is false.
                // That happens when a failed status cleared the flag but left currentState at
                // CONNECTED, and the report is then processed again.
                if (currentState == newState && (newState != BluetoothGatt.STATE_CONNECTED || mIsConnected)) {
                    gLogger.d(TAG, "state = currentState is newState");
                    return;
                }
                currentState = newState;
                if (currentState == BluetoothGatt.STATE_DISCONNECTED) {
                    gLogger.d(TAG, "state = new State is STATE_DISCONNECTED");
                    mIsConnected = false;
                    // The queue is cleared before listeners hear onGattDisconnected, so a task
                    // queued from that listener starts on an empty queue.
                    closeGatt();
                    // clear all task
                    mGattListenerMgr.onGattDisconnected(gatt);
                } else if (currentState == BluetoothGatt.STATE_CONNECTED) {
                    gLogger.d(TAG, "state = new State is STATE_CONNECTED");
                    // The flag is raised before onGattConnected so a listener can call init() and
                    // pass its isOpened check. Because CONNECT is still the running task, those
                    // tasks only queue, and they start when the posted runNextTask replaces
                    // CONNECT.
                    mIsConnected = true;
                    mGattListenerMgr.onGattConnected(gatt);
                    // continue HW initial
                    if (mRunningTask != null) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                runNextTask();
                            }
                        });
                    }
                }
            } else {
                gLogger.d(TAG, "state = status is not GATT_SUCCESS");
                // A failed status retries whatever task is running. A CONNECT retry calls
                // doConnect again, closing and recreating mGatt; other types fail their isOpened
                // check, since the flag was just cleared. With retries exhausted or no task,
                // failure is reported with the raw status, the gatt closed and, if now
                // disconnected, onGattDisconnected follows.
                currentState = newState;
                mIsConnected = false;
                if (!runTaskRetry()) {
                    gLogger.d(TAG, "state = failed to retry");
                    if (mRunningTask != null) {
                        mGattListenerMgr.onGattFailed(gatt, mRunningTask.getType().toString(), status);
                    }
                    closeGatt();
                    if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                        // clear all task
                        mGattListenerMgr.onGattDisconnected(gatt);
                    }
                } else {
                    gLogger.d(TAG, "state = retry");
                }
            }
        }

        @Override
        public synchronized void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            String bdAddr = gatt.getDevice().getAddress();
            if (!bdAddr.equalsIgnoreCase(mGattLinkParam.getLinkAddress())) {
                return;
            }

            String deviceName = gatt.getDevice().getName();
            gLogger.d(TAG, "function = " + deviceName + "(" + bdAddr +
                    "): onServicesDiscovered: status: " + status);
            // if discover services is sucessful...
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Listeners hear every successful discovery, but the queue advances only when
                // DISCOVER_SERVICES is the running task. A discovery started outside the queue
                // therefore does not end another task early.
                mGattListenerMgr.onGattServicesDiscovered(gatt, status);
                // continue HW initial
                if (mRunningTask != null && mRunningTask.getType() == GattTask.TaskType.DISCOVER_SERVICES) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            runNextTask();
                        }
                    });
                }
            } else {
                // A failed status retries the running task, whatever its type. Once retries run
                // out, failure is reported with the raw status and closeGatt discards the rest of
                // the queue. The MTU, read, write and descriptor callbacks repeat this pattern.
                if (!runTaskRetry()) {
                    if (mRunningTask != null) {
                        mGattListenerMgr.onGattFailed(gatt, mRunningTask.getType().toString(),
                                status);
                    }
                    closeGatt();
                }
            }
        }

        @Override
        public synchronized void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            String bdAddr = gatt.getDevice().getAddress();
            if (!bdAddr.equalsIgnoreCase(mGattLinkParam.getLinkAddress())) {
                return;
            }

            String deviceName = gatt.getDevice().getName();
            gLogger.d(TAG, "function = " + deviceName + "(" + bdAddr +
                    "): onCharacteristicChanged: characteristic UUID: " +
                    characteristic.getUuid().toString());
            gLogger.d(TAG, "recv = " + Converter.byte2HexStr(characteristic.getValue()));
            // Notifications bypass the queue: they are forwarded as they arrive and never advance
            // or retry a task.
            mGattListenerMgr.onGattCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public synchronized void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            String bdAddr = gatt.getDevice().getAddress();
            if (!bdAddr.equalsIgnoreCase(mGattLinkParam.getLinkAddress())) {
                return;
            }

            String deviceName = gatt.getDevice().getName();
            gLogger.d(TAG, "function = " + deviceName + "(" + bdAddr +
                    "): onMtuChanged: status: " + status + "; mtu: " + mtu);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Listeners get the mtu the stack reports, which can differ from the requested
                // one. The queue advances only while SET_MTU is running.
                mGattListenerMgr.onGattMtuChanged(gatt, mtu, status);
                // continue HW initial
                if (mRunningTask != null && mRunningTask.getType() == GattTask.TaskType.SET_MTU) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            runNextTask();
                        }
                    });
                }
            } else {
                if (!runTaskRetry()) {
                    if (mRunningTask != null) {
                        mGattListenerMgr.onGattFailed(gatt, mRunningTask.getType().toString(),
                                status);
                    }
                    closeGatt();
                }
            }
        }

        @Override
        public synchronized void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            String bdAddr = gatt.getDevice().getAddress();
            if (!bdAddr.equalsIgnoreCase(mGattLinkParam.getLinkAddress())) {
                return;
            }

            String deviceName = gatt.getDevice().getName();
            gLogger.d(TAG, "function = " + deviceName + "(" + bdAddr +
                    "): onCharacteristicRead: status: " + status +
                    "; characteristic UUID: " + characteristic.getUuid().toString());
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // A successful read is reported only while READ_CHARACTERISTIC is the running
                // task. It goes through onGattCharacteristicChanged, so listeners receive read
                // values and notifications through the same call.
                if (mRunningTask != null && mRunningTask.getType() == GattTask.TaskType.READ_CHARACTERISTIC) {
                    mGattListenerMgr.onGattCharacteristicChanged(gatt, characteristic);
                    // next task
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            runNextTask();
                        }
                    });
                }
            } else {
                if (!runTaskRetry()) {
                    if (mRunningTask != null) {
                        mGattListenerMgr.onGattFailed(gatt, mRunningTask.getType().toString(),
                                status);
                    }
                    closeGatt();
                }
            }
        }

        @Override
        public synchronized void onCharacteristicWrite(BluetoothGatt gatt,
                                                       BluetoothGattCharacteristic characteristic,
                                                       int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            String bdAddr = gatt.getDevice().getAddress();
            if (!bdAddr.equalsIgnoreCase(mGattLinkParam.getLinkAddress())) {
                return;
            }

            String deviceName = gatt.getDevice().getName();
            gLogger.d(TAG, "function = " + deviceName + "(" + bdAddr +
                    "): onCharacteristicWrite: status: " + status +
                    "; characteristic UUID: " + characteristic.getUuid().toString());
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Success is not reported to listeners. It only advances the queue, and only while
                // WRITE_CHARACTERISTIC is running.
                if (mRunningTask != null && mRunningTask.getType() == GattTask.TaskType.WRITE_CHARACTERISTIC) {
                    // next task
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            runNextTask();
                        }
                    });
                }
            } else {
                if (!runTaskRetry()) {
                    if (mRunningTask != null) {
                        mGattListenerMgr.onGattFailed(gatt, mRunningTask.getType().toString(),
                                status);
                    }
                    closeGatt();
                }
            }
        }

        @Override
        public synchronized void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            String bdAddr = gatt.getDevice().getAddress();
            if (!bdAddr.equalsIgnoreCase(mGattLinkParam.getLinkAddress())) {
                return;
            }

            String deviceName = gatt.getDevice().getName();
            gLogger.d(TAG, "function = " + deviceName + "(" + bdAddr +
                    "): onDescriptorWrite: status: " + status +
                    "; descriptor UUID: " + descriptor.getUuid().toString());
            // if onDescriptorWrite is sucessful...
            if (status == BluetoothGatt.GATT_SUCCESS ||
                    status == 13) {
                // check if HW initial
                if (mRunningTask != null) {
                    // Status GATT_SUCCESS and 13 both count as success. During INITIALIZE_TXRX the
                    // write comes from GattInitThread and marks Tx/Rx ready. For any other running
                    // task, that task's notification parameter is reported. The queue then
                    // advances whichever type was running.
                    if (mRunningTask.getType() == GattTask.TaskType.INITIALIZE_TXRX) {
                        mGattListenerMgr.onGattTxRxInitialized(gatt);
                    } else {
                        mGattListenerMgr.onGattNotificationStateChanged(gatt,
                                mRunningTask.getNotificationParam().getTargetCharacteristic(),
                                mRunningTask.getNotificationParam().getTargetState(), status);
                    }
                    // continue HW initial
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            runNextTask();
                        }
                    });
                }
            } else {
                if (!runTaskRetry()) {
                    if (mRunningTask != null) {
                        mGattListenerMgr.onGattFailed(gatt, mRunningTask.getType().toString(),
                                status);
                    }
                    closeGatt();
                }
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            String bdAddr = gatt.getDevice().getAddress();
            if (!bdAddr.equalsIgnoreCase(mGattLinkParam.getLinkAddress())) {
                gLogger.d(TAG, "state = skip! target BDA: " + mGattLinkParam.getLinkAddress());
                return;
            }

            String deviceName = gatt.getDevice().getName();
            gLogger.d(TAG, "function = " + deviceName + "(" + bdAddr +
                    "): onReadRemoteRssi: status: " + status + "; rssi: " + rssi);
            // if read rssi is sucessful...
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The rssi always reaches listeners, but the queue advances only while
                // READ_REMOTE_RSSI is running.
                mGattListenerMgr.onGattReadRemoteRssi(gatt, rssi, status);
                // continue HW initial
                if (mRunningTask != null && mRunningTask.getType()==GattTask.TaskType.READ_REMOTE_RSSI) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            runNextTask();
                        }
                    });
                }
            } else {
                if (!runTaskRetry()) {
                    if (mRunningTask != null) {
                        mGattListenerMgr.onGattFailed(gatt, mRunningTask.getType().toString(),
                                status);
                    }
                }
            }
        }

    };

    class GattTimeoutTask extends TimerTask {
        @Override
        public final void run() {
            // Runs on the Timer thread when a task's callback is late. A late CONNECT reports code
            // 3001 and closeGatt empties the queue, with no next task. Any other type reports
            // onGattTaskTimeout with its timeout and is dropped by runNextTask. java.util.Timer
            // allows runNextTask to cancel mTaskTimer from inside its own task.
            synchronized (mFlowLock) {
                if (mRunningTask != null) {
                    if (mRunningTask.getType() == GattTask.TaskType.CONNECT) {
                        mGattListenerMgr.onGattFailed(mRunningTask.getGatt(),
                                mRunningTask.getType().toString(),
                                3001);
                        closeGatt();
                        return;
                    } else {
                        mGattListenerMgr.onGattTaskTimeout(mRunningTask.getGatt(),
                                mRunningTask.getType().toString(), mRunningTask.getTimeoutMs());
                    }
                }
                runNextTask();
            }
        }
    }

    private void scanLE(boolean isScan) {
        if (isScan && !mIsScaning) {
            // start scan
            mIsScaning = true;

            gLogger.d(TAG, "variable = TIMEOUT_MS_OF_BLE_SCAN: " + TIMEOUT_MS_OF_BLE_SCAN);

            // mIsScaning is already true before this runs 100 ms later on the main looper, so a
            // repeated start request in that gap is ignored. A stop request in that gap clears the
            // flag, and this runnable then starts nothing.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mIsScaning) {
                        return;
                    }
                    try{
                        // From Android 13 the scan is paired with periodic LE Audio profile
                        // queries run by LEAScanTimeoutTask.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            gLogger.d(TAG, "state = getLEAProfile amd startLeScan");

                            // get LEA profile for android 13
                            mCountLeaScan = 0;
                            mScanLeaTimer = new Timer();
                            mScanLeaTimerTask = new LEAScanTimeoutTask();
                            // With defaults, ticks fall at 10, 13, …, 238 s, 77 of them.
                            // ScanTimeoutTask stops everything at 240 s, so the 80-query limit is
                            // not reached.
                            mScanLeaTimer.schedule(mScanLeaTimerTask, DELAY_MS_OF_LEA_SCAN, PERIOD_MS_OF_LEA_SCAN);
                        }

                        // start ble scan
                        gLogger.d(TAG, "state = startLeScan");
                        // mLeScanCallback receives every advertising device and matches by address
                        // or scan record.
                        mBluetoothAdapter.startLeScan(mLeScanCallback);

                        // start timer
                        mScanTimer = new Timer();
                        mScanTimerTask = new ScanTimeoutTask();
                        // Bounds the whole check: after TIMEOUT_MS_OF_BLE_SCAN, ScanTimeoutTask
                        // stops scanning and reports failure.
                        mScanTimer.schedule(mScanTimerTask, TIMEOUT_MS_OF_BLE_SCAN);

                        // inform upper layer: scan start
                        mGattListenerMgr.onGattWaitingReady();
                    } catch (Exception e) {
                        // An exception here is only logged, and mIsScaning stays true. A later
                        // startCheckConnectable therefore does nothing until stopCheckConnectable
                        // runs.
                        gLogger.e(e);
                    }
                }
            }, 100);
        } else if (!isScan && mIsScaning) {
            // stop scan
            mIsScaning = false;

            // cancel timer
            if (mScanTimer != null) {
                mScanTimer.cancel();
                mScanTimer = null;
            }
            if (mScanTimerTask != null) {
                mScanTimerTask.cancel();
                mScanTimerTask = null;
            }
            if (mScanLeaTimer != null) {
                mScanLeaTimer.cancel();
                mScanLeaTimer = null;
            }
            if (mScanLeaTimerTask != null) {
                mScanLeaTimerTask.cancel();
                mScanLeaTimerTask = null;
            }

            // stop scan leaDevice
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                gLogger.d(TAG, "state = stopLEAScan");
                // With the count at the limit, a LEAScanTimeoutTask tick still executing takes its
                // stop branch. That branch does nothing now that mIsScaning is false.
                mCountLeaScan = (int)(TIMEOUT_MS_OF_BLE_SCAN / PERIOD_MS_OF_LEA_SCAN);
            }

            // stop scan bleDevice
            gLogger.d(TAG, "state = stopLeScan");
            // A stop that lands before the delayed start has run still calls stopLeScan, and the
            // runnable then sees mIsScaning false and starts nothing.
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    // timeout for BLE scanning
    class ScanTimeoutTask extends TimerTask {
        /**
         * Fires once after TIMEOUT_MS_OF_BLE_SCAN on the scan timer's thread. It stops scanning
         * and the LE Audio queries, then reports failure with a null gatt, type "SCAN" and code
         * 3001.
         */
        @Override
        public final void run() {
            // stop scan
            stopCheckConnectable();
            // inform upper layer: scan stop
            mGattListenerMgr.onGattFailed(null, "SCAN",
                    3001);
        }

    }

    // timeout for scanning LEA device
    class LEAScanTimeoutTask extends TimerTask {
        /**
         * Each tick below the limit (TIMEOUT_MS_OF_BLE_SCAN / PERIOD_MS_OF_LEA_SCAN, 80 by
         * default) requests a fresh LE Audio profile proxy, and the answer arrives asynchronously
         * in LEAProfileServiceListener. The tick that reaches the limit stops the whole check.
         */
        @Override
        public final void run() {
            if (mCountLeaScan < (int)(TIMEOUT_MS_OF_BLE_SCAN / PERIOD_MS_OF_LEA_SCAN)) {
                mCountLeaScan++;
                mLeaProfileServiceListener = new LEAProfileServiceListener();
                mBluetoothAdapter.getProfileProxy(mContext, mLeaProfileServiceListener,
                        BluetoothProfile.LE_AUDIO);
            } else {
                stopCheckConnectable();
            }
        }
    }

    // call back
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // completely scanned one ble device
            if (device.getName() == null) {
                gLogger.d(TAG, "state = Scanned LE Device: Unknown device: " +
                        device.getAddress());
            } else {
                gLogger.d(TAG, "state = Scanned LE Device: " + device.getName() +
                        "; " + device.getAddress());
            }
            // A device matches on case-sensitive address equality, unlike the case-insensitive
            // checks in mGattCallback, or on a scan record identical byte for byte to the stored
            // one. A match calls doDeviceFoundAction, which stops the scan.
            if (device.getAddress().equals(mGattLinkParam.getLinkAddress()) ||
                    Arrays.equals(scanRecord, mGattLinkParam.getScanRecord())) {
                doDeviceFoundAction(device);
            }
        }
    };

    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            gLogger.d(TAG, "function = onScanResult(): callbackType: " + callbackType);

            // Lost-match reports are ignored. Only a found device whose address equals the link
            // address counts.
            if (callbackType == ScanSettings.CALLBACK_TYPE_MATCH_LOST) {
                return;
            }

            BluetoothDevice device = result.getDevice();
            if(device.getAddress().equals(mGattLinkParam.getLinkAddress())){
                doDeviceFoundAction(device);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            gLogger.e(TAG, "function = onScanFailed(): errorCode: " + errorCode);
            mIsScaning = false;
        }
    };

    final void doDeviceFoundAction(BluetoothDevice device) {
        // Stops the scan first, then after DELAY_MS_TO_NOTIFY_CONNECTABLE (2000 ms by default)
        // tells listeners on the main looper that the device can be reconnected. From the LE Audio
        // path the address passed on may be the related address rather than the link address.
        stopCheckConnectable();

        gLogger.d(TAG, "varibale = target bdAddr: " + device.getAddress());
        gLogger.d(TAG, "varibale = DELAY_MS_TO_NOTIFY_CONNECTABLE: " + DELAY_MS_TO_NOTIFY_CONNECTABLE);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // inform upper layer: you are can do the next action!!!
                mGattListenerMgr.onGattReadyToReconnect(device.getAddress()); 
            }
        }, DELAY_MS_TO_NOTIFY_CONNECTABLE);
    }

    // check gatt and LEA profile status
    class CheckProfileTask extends TimerTask {
        @Override
        public final void run() {
            // Runs on its timer's thread and counts devices connected on the GATT profile.
            // Example: baseline 2, then 1 gives onGattFailed with code 3031 and no task type, and
            // the baseline becomes 1. A further count of 1 reports nothing. A null
            // BluetoothManager skips the run.
            if (mBluetoothManager == null)
                return;

            gLogger.d(TAG, "variable = PERIOD_MS_TO_CHECK_PROFILE: "
                    + PERIOD_MS_TO_CHECK_PROFILE);

            // check device count
            List<BluetoothDevice> deviceList;
            int num;

            // GATT connected device
            deviceList = mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
            num = deviceList.size();
            if (mGattDeviceCnt == -1) {
                gLogger.d(TAG, "variable = INITIAL_GATT_CONNECTED_DEVICE_CNT: " + num);
                mGattDeviceCnt = num;

                // print all device info
                for (int i = 0; i < num; i++) {
                    gLogger.d(TAG, "GATT_device = "
                            + deviceList.get(i).getName() + ", GATT_address="
                            + deviceList.get(i).getAddress());
                }
            } else if (mGattDeviceCnt != num) { //Connected devices count changed.
                gLogger.d(TAG, "variable = GATT_CONNECTED_DEVICE_CNT_CHANGED: " + num);
                mGattDeviceCnt = num;

                // print all device info
                for (int i = 0; i < num; i++) {
                    gLogger.d(TAG, "GATT_device = "
                            + deviceList.get(i).getName() + ", GATT_address="
                            + deviceList.get(i).getAddress());
                }

                mGattListenerMgr.onGattFailed(mGatt, null, 3031);
            }
        }
    }

    // service for LEA connected devices
    private class LEAProfileServiceListener implements BluetoothProfile.ServiceListener {

        @Override
        public final void onServiceConnected(int profile, BluetoothProfile proxy) {
            // Without the BLUETOOTH_CONNECT permission, the proxy is released unused and nothing
            // is reported.
            if (profile == BluetoothProfile.LE_AUDIO) {
                if (ActivityCompat.checkSelfPermission(mContext,
                        Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    mBluetoothAdapter.closeProfileProxy(profile, proxy);
                    return;
                }
                mBluetoothProfileLEA = (BluetoothLeAudio) proxy;
                List<BluetoothDevice> deviceList = mBluetoothProfileLEA.getConnectedDevices();
                int num = deviceList.size();
                gLogger.d(TAG, "variable = mBluetoothProfileLEA.getConnectedDevices(): " + num);
                gLogger.d(TAG, "variable = mLeaReconnectCnt: " + mLeaReconnectCnt);
                // alternate the search direction on each attempt
                if (mLeaReconnectCnt % 2 == 0) {
                    // Each device is compared with the link address (exact) and then with the
                    // related address (case-insensitive), and the first hit is reported and ends
                    // the walk. Example: list [A, B] with A the link device and B the related one.
                    // Count 0 walks forward and picks A; count 1 walks backward and picks B.
                    for (int i = 0; i < num; i++) {
                        gLogger.d(TAG, "LEA_device = "
                                + deviceList.get(i).getName() + ", LEA_address="
                                + deviceList.get(i).getAddress());
                        if (deviceList.get(i).getAddress()
                                .equals(mGattLinkParam.getLinkAddress())) {
                            doDeviceFoundAction(deviceList.get(i));
                            mLeaReconnectCnt++;
                            break;
                        }
                        if (mGattLinkParam.getRelatedAddress() != null) {
                            if (deviceList.get(i).getAddress().equalsIgnoreCase(
                                    mGattLinkParam.getRelatedAddress())) {
                                doDeviceFoundAction(deviceList.get(i));
                                mLeaReconnectCnt++;
                                break;
                            }
                        }
                    }
                } else {
                    for (int i = num-1; i >= 0; i--) {
                        gLogger.d(TAG, "LEA_device = "
                                + deviceList.get(i).getName() + ", LEA_address="
                                + deviceList.get(i).getAddress());
                        if (deviceList.get(i).getAddress()
                                .equals(mGattLinkParam.getLinkAddress())) {
                            doDeviceFoundAction(deviceList.get(i));
                            mLeaReconnectCnt++;
                            break;
                        }
                        if (mGattLinkParam.getRelatedAddress() != null) {
                            if (deviceList.get(i).getAddress().equalsIgnoreCase(
                                    mGattLinkParam.getRelatedAddress())) {
                                doDeviceFoundAction(deviceList.get(i));
                                mLeaReconnectCnt++;
                                break;
                            }
                        }
                    }
                }
                // The proxy is released after each query, and the next LEAScanTimeoutTask tick
                // asks for a new one.
                mBluetoothAdapter.closeProfileProxy(profile, proxy);
            }
        }

        @Override
        public final void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.LE_AUDIO) {
                mBluetoothProfileLEA = null;
            }
        }
    }

    /**
     * Finds the Tx and Rx characteristics and enables Rx notifications on its own thread, without
     * holding mFlowLock, as the body of the INITIALIZE_TXRX task. Success is signalled by the
     * descriptor write's callback; on failure the thread posts runNextTask itself.
     */
    class GattInitThread
            extends Thread {
        final List<BluetoothGattService> mGattServices;

        public GattInitThread(List<BluetoothGattService> gattServices) {
            mGattServices = gattServices;
        }

        @Override
        public final void run() {
            gLogger.d(TAG, "state = GattInitThread is running");
            // Rx must support notifications. Its doSetNotification call runs directly, outside the
            // queue, and its return value is not checked, so a refused descriptor write ends the
            // task only through its timeout.
            boolean isSuccess = isTxRxCharcFound(mGattServices);
            if (isSuccess) {
                // check characteristic notify property
                if ((mRxCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                        == 0) {
                    gLogger.e(TAG, "error = Cannot find PROPERTY_NOTIFY");
                    isSuccess = false;
                } else {
                    doSetNotification(new NotificationParam(mGatt, mRxCharacteristic, true));
                }

                // Missing notify support reports code 3010 but leaves the link up. A missing Tx or
                // Rx also reports 3010 and tears the link down.
                if (!isSuccess) {
                    gLogger.e(TAG, "error = failed in setNotification");
                    mGattListenerMgr.onGattFailed(mGatt, null, 3010);
                }
            } else {
                gLogger.e(TAG, "error = failed in isTxRxCharcFound");
                mGattListenerMgr.onGattFailed(mGatt, null, 3010);
                closeGatt();
            }

            // On success nothing is posted, since onDescriptorWrite advances the queue. After
            // closeGatt the posted runNextTask finds an empty queue.
            if (!isSuccess) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        runNextTask();
                    }
                });
            }
        }

        // ******************Helper Method******************

        private boolean isTxRxCharcFound(List<BluetoothGattService> services) {
            // Checks every characteristic of each service whose UUID equals the configured service
            // UUID. Tx is tested before Rx, so if both configured UUIDs are equal that
            // characteristic becomes Tx and Rx is never found. The fields are assigned as found,
            // so Tx found without Rx still sets mTxCharacteristic while returning false.
            boolean txFound = false;
            boolean rxFound = false;
            UUID charUUID = null;
            List<BluetoothGattCharacteristic> characteristics = null;
            for (BluetoothGattService service : services) {
                if (service.getUuid().equals(mGattLinkParam.getServiceUUID())) {
                    characteristics = service.getCharacteristics();
                    for (BluetoothGattCharacteristic curChar : characteristics) {
                        charUUID = curChar.getUuid();
                        if (charUUID.equals(mGattLinkParam.getTxUUID())) {
                            gLogger.d(TAG, "state = Tx Characteristic found");
                            mTxCharacteristic = curChar;
                            txFound = true;
                        } else if (charUUID.equals(mGattLinkParam.getRxUUID())) {
                            gLogger.d(TAG, "state = Rx Characteristic found");
                            mRxCharacteristic = curChar;
                            rxFound = true;
                        }
                    }
                }
            }

            return (txFound && rxFound);
        }
    }

    /**
     * Get Gatt BluetoothGatt object in gatt controller
     * @return {@link BluetoothGatt}
     */
    public final BluetoothGatt getBluetoothGatt() {
        // Null after closeGatt until the next CONNECT task runs doConnect.
        return mGatt;
    }

    /**
     * Get characteristic for transporting data to chip
     * @return {@link BluetoothGattCharacteristic}
     */
    public final BluetoothGattCharacteristic getTxCharacteristic() {
        // Set by GattInitThread. closeGatt does not clear it, so after a disconnect it still
        // refers to the previous connection's characteristic.
        return mTxCharacteristic;
    }

    /**
     * Get characteristic for receiving data from chip
     * @return {@link BluetoothGattCharacteristic}
     */
    public final BluetoothGattCharacteristic getRxCharacteristic() {
        // Set by GattInitThread and, like the Tx field, not cleared by closeGatt.
        return mRxCharacteristic;
    }

    public final void startCheckLeaConnectedDevices() {
        gLogger.d(TAG, "function = startCheckLeaConnectedDevices");
        // Replaces any running check with a new CheckProfileTask, first run after
        // PERIOD_MS_TO_CHECK_PROFILE and then at that interval. startCheckConnectable also cancels
        // this check.
        synchronized (mFlowLock) {
            if (mTimerForCheckProfile != null) {
                mTimerForCheckProfile.cancel();
                mTimerForCheckProfile = null;
            }
            if (mTimerTaskForCheckProfile != null) {
                mTimerTaskForCheckProfile.cancel();
                mTimerTaskForCheckProfile = null;
            }
            mTimerTaskForCheckProfile = new CheckProfileTask();
            mTimerForCheckProfile = new Timer();
            mTimerForCheckProfile.schedule(mTimerTaskForCheckProfile, PERIOD_MS_TO_CHECK_PROFILE, PERIOD_MS_TO_CHECK_PROFILE);
        }
    }

    public final void stopCheckLeaConnectedDevices() {
        // Does nothing when no check is running, and mGattDeviceCnt keeps its last count.
        synchronized (mFlowLock) {
            if (mTimerForCheckProfile != null) {
                mTimerForCheckProfile.cancel();
                mTimerForCheckProfile = null;
            }
            if (mTimerTaskForCheckProfile != null) {
                mTimerTaskForCheckProfile.cancel();
                mTimerTaskForCheckProfile = null;
            }
        }
    }

}
