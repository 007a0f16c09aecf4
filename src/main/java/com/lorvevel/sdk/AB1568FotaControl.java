/*
 * Runs a firmware update on one connected device by forwarding each request to one of two update
 * managers, chosen once at construction from the device's protocol and type. The public calls
 * requestDFUInfo, startDataTransfer, stopDataTransfer and applyNewFirmware each take mUnfairLocker
 * with a timeout and then call a doMgr helper that picks the manager. Results arrive later on the
 * managers' threads through two listener fields. Version replies fill mFotaInfo and wake a thread
 * waiting on mFlowLock. Transfer events write the SDK-wide fields gFotaStatus, gIsFotaRunning and
 * gIsRoleSwitching, then pass status and progress to the listener given to startDataTransfer and
 * to every registered listener.
 */
package com.lorvevel.sdk;

import android.os.Handler;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.LorvevelFotaListener;
import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568;
import com.lorvevel.libfota1568.fota.LorvevelLeaFotaMgr;
import com.lorvevel.libfota1568.fota.OnLorvevelFotaStatusClientAppListener;
import com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum;
import com.lorvevel.libfota1568.fota.actionEnum.LeaActionEnum;
import com.lorvevel.libfota1568.fota.actionEnum.SingleActionEnum;
import com.lorvevel.libfota1568.fota.fotaInfo.DualFotaInfo;
import com.lorvevel.libfota1568.fota.fotaInfo.SingleFotaInfo;
import com.lorvevel.libfota1568.fota.statemachine.LorvevelLeaFotaStateListener;
import com.lorvevel.libfota1568.fota.statemachine.LorvevelLeaFotaStateMachine;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.RofsInfo;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.lorvevel.sdk.api.utils.FotaStatus;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * FotaControl only supports ab1568 model.
 */

public class AB1568FotaControl implements LorvevelFOTAControl{

    protected String TAG = "AB1568FotaControl";
    LorvevelSDK mLorvevelSDK;
    LorvevelConnector mLorvevelConnector;
    LorvevelDevice mLorvevelDevice;  //means remote device
    LorvevelLinker mLorvevelLinker;
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * Result of requestDFUInfo. It is cleared at the start of each locked request and set only by
     * onVersionReceived, so it stays null if no reply arrives before the wait ends.
     */
    FotaInfo mFotaInfo;

    /**
     * Listener passed to the latest startDataTransfer call. Each call replaces it, and it is
     * notified before the listeners in the queue.
     */
    LorvevelFOTAStatusListener mLorvevelFOTAStatusListener;
    /**
     * Listeners added through registerOTAStatusListener. Changes and notification loops both
     * synchronize on this queue.
     */
    ConcurrentLinkedQueue<LorvevelFOTAStatusListener> mFotaStatusListenerQueue;

    /**
     * Serializes the public calls. Each call tries tryLock() first and then a timed tryLock, and
     * the || stops after the first success, so the lock is held at most once and a single unlock
     * in finally releases it.
     */
    ReentrantLock mUnfairLocker = new ReentrantLock();

    /**
     * Wait limit in milliseconds, set by preInit: 5000 for SPP and 8000 for BLE or LEA. Start,
     * stop and apply wait twice as long, for example 16000 ms over BLE.
     */
    private int API_TIMEOUT = 5000;

    /**
     * Set by onAgentChannelReceived and used to map agent and partner replies to left and right.
     * It starts as false, so the agent counts as the left side until the device reports otherwise.
     */
    private boolean mAgentIsRightSide = false;

    /**
     * Last value computed by updateProgress, reset to 0 at each start. It stores the value before
     * the one-point reduction that listeners receive.
     */
    protected int mCurrentProgress = 0;

    LorvevelFotaMgr1568 mLorvevelFotaMgr1568;
    LorvevelLeaFotaMgr mLorvevelLeaFotaMgr;

    /**
     * true selects dual-side handling. It chooses the TWS or single version query, how many
     * replies onVersionReceived waits for, and whether updateProgress halves the percentage.
     */
    protected boolean mIsMCSyncFOTA = true;  //target side: dual / single
    /**
     * Monitor that hands the version result from the listener thread to the thread blocked in
     * requestDFUInfo. stopDataTransfer also notifies it to end that wait early.
     */
    private Object mFlowLock = new Object();
    protected LinkParam mLinkParam;

    /**
     * Passed to the manager as the background-mode command count at every start. It defaults to 1
     * unless the three-argument constructor supplies it.
     */
    protected int mCmdCount = 1;
    /**
     * Field initializers, including both listener objects, run before this body, so they already
     * exist when doMgrInit registers them. preInit has to run first because the manager needs
     * mLorvevelLinker and mLinkParam.
     */
    public AB1568FotaControl(LorvevelSDK lorvevelSDK, LorvevelConnector connector){
        mLorvevelSDK = lorvevelSDK;
        mLorvevelConnector = connector;

        preInit();
        doMgrInit();
    }
    /**
     * Same as the two-argument constructor, but it also sets the command count used at every
     * start.
     */
    public AB1568FotaControl(LorvevelSDK lorvevelSDK, LorvevelConnector connector, int cmdCount){
        mLorvevelSDK = lorvevelSDK;
        mLorvevelConnector = connector;
        mCmdCount = cmdCount;

        preInit();
        doMgrInit();
    }

    /**
     * Returns null when the LEA path was chosen, because doMgrInit then creates only the LEA
     * manager.
     */
    public final LorvevelFotaMgr1568 getLorvevelFotaMgr1568() {
        return mLorvevelFotaMgr1568;
    }

    /**
     * The connector must already hold a device. BLE and LEA get GATT link parameters with the
     * related device address, connection priority 0 and an 8000 ms timeout. Every other protocol
     * gets SPP parameters and 5000 ms.
     */
    final void preInit(){
        mLorvevelDevice = mLorvevelConnector.getDevice();
        mLorvevelLinker = mLorvevelConnector.getLorvevelLinker();
        mFotaStatusListenerQueue = new ConcurrentLinkedQueue<>();

        if(mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE
                || mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA){
            API_TIMEOUT = 8000;
            GattLinkParam gattLinkParam = new GattLinkParam(mLorvevelDevice.getTargetAddr());
            gattLinkParam.setRelatedAddress(mLorvevelDevice.getRelatedDeviceMAC());
            gattLinkParam.setConnectionPriority(0);
            mLinkParam = gattLinkParam;
        }else{
            API_TIMEOUT = 5000;
            SppLinkParam sppLinkParam =  new SppLinkParam(mLorvevelDevice.getTargetAddr());
            mLinkParam = sppLinkParam;
        }
    }

    /**
     * Only one manager is created. The LEA manager and its state machine are used when isLeaFota
     * holds, and mLorvevelFotaMgr1568 is used otherwise. The other one stays null, so every doMgr
     * method repeats the same isLeaFota check.
     */
    protected final void doMgrInit(){
        if (isLeaFota()) {
            mLorvevelLeaFotaMgr = new LorvevelLeaFotaMgr(mLorvevelLinker, mLinkParam);
            mLorvevelLeaFotaMgr.registerLorvevelOtaListener(mLorvevelFotaListener);
            mLorvevelLeaFotaMgr.registerListener(mOnLorvevelFotaStatusClientAppListener);

            // The state machine wraps the LEA manager. doMgrStartFOTA starts the transfer through
            // it, while the other doMgr helpers call the manager directly.
            mLeaFotaStateMachine = new LorvevelLeaFotaStateMachine("LorvevelLeaFotaStateMachine", mLorvevelLeaFotaMgr);
        } else {
            mLorvevelFotaMgr1568 = new LorvevelFotaMgr1568(mLorvevelLinker, mLinkParam);
            mLorvevelFotaMgr1568.setBdAdress(mLorvevelDevice.getTargetAddr());
            mLorvevelFotaMgr1568.registerLorvevelOtaListener(mLorvevelFotaListener);
            mLorvevelFotaMgr1568.registerListener(mOnLorvevelFotaStatusClientAppListener);
        }
    }

    /**
     * Returns null for every target.
     */
    @Override
    public final RofsInfo requestROFSVersion(FotaSettings.FotaTargetEnum fotaTargetEnum) {
        return null;
    }

    @Override
    public final LorvevelDevice getDevice() {
        return mLorvevelDevice;
    }

    @Override
    public final FotaStatus getOTAStatus() {
        // Reads the shared SDK field. This class writes it from the public calls and from the
        // listener callbacks.
        return mLorvevelSDK.gFotaStatus;
    }

    @Override
    public final int getCurrentProgress() {
        return mCurrentProgress;
    }

    /**
     * No-op hook; the update flow in this class does not call it.
     */
    @Override
    public void preTransferInit() {

    }

    /**
     * No-op hook, like preTransferInit.
     */
    @Override
    public void postTransferCleanup() {

    }

    /**
     * Only sends the query. The reply comes back through onVersionReceived, one reply per side in
     * dual mode, and only then is mFotaInfo built.
     */
    protected final void doMgrGetFwVersion(){
        if (isLeaFota()) {
            if(mIsMCSyncFOTA){
                mLorvevelLeaFotaMgr.getTwsFwVersion();

            }else{
                mLorvevelLeaFotaMgr.getSingleFwVersion();
            }
        } else {
            if(mIsMCSyncFOTA){
                mLorvevelFotaMgr1568.getTwsFwVersion();

            }else{
                mLorvevelFotaMgr1568.getSingleFwVersion();
            }
        }
    }

    /**
     * Blocking call. It clears the old results, sends the version query, and waits on mFlowLock
     * until onVersionReceived notifies it, stopDataTransfer notifies it, or the timeout passes. It
     * returns whatever mFotaInfo holds at that point, which may be null.
     */
    @Override
    public final FotaInfo requestDFUInfo(){
        gLogger.d(TAG, "function = requestDFUInfo-begin");
        try{
            // If the lock is not obtained in time, the body is skipped and the method returns
            // mFotaInfo left over from an earlier call.
            if(mUnfairLocker.tryLock() || mUnfairLocker.tryLock(API_TIMEOUT, TimeUnit.MILLISECONDS)){
                // The monitor is taken before the query is sent. A reply arriving on another
                // thread then blocks at its own synchronized block until wait() releases the
                // monitor, so its notify cannot happen before the wait starts.
                synchronized (mFlowLock){
                    // All three are cleared so that in dual mode both sides must answer again
                    // before a FotaInfo is built.
                    mFotaInfo = null;
                    mLeftVersion = null;
                    mRightVersion = null;

                    /**
                     * Set battery level threshold as -1 if it's talking to a dongle
                     */
                    if(mLorvevelSDK.mDeviceType == DeviceType.DONGLE){
                        gLogger.d(TAG, "function = requestDFUInfo: set battery level threshold as -1 for dongle");
                        if (isLeaFota()) {
                            mLorvevelLeaFotaMgr.setBatteryThrd(-1);
                        } else {
                            mLorvevelFotaMgr1568.setBatteryThrd(-1);
                        }
                    }

                    doMgrGetFwVersion();

                    gLogger.d(TAG, "state = FlowLock with timeout 5s");
                    // Waits API_TIMEOUT milliseconds, 5000 on SPP or 8000 on BLE or LEA, and
                    // releases mFlowLock while waiting.
                    mFlowLock.wait(API_TIMEOUT);
                }
            }
        }catch (Exception e){
            // An InterruptedException from the timed tryLock or from wait also ends up here and
            // sets the EXCEPTION status.
            gLogger.e(e);
            mLorvevelSDK.gFotaStatus = FotaStatus.EXCEPTION;
        }finally {
            // This guard is needed because the lock may never have been obtained, and unlock on an
            // unheld lock would throw.
            if (mUnfairLocker.isHeldByCurrentThread()) {
                mUnfairLocker.unlock();
            }
        }

        gLogger.d(TAG, "function = requestDFUInfo-end");
        return mFotaInfo;
    }

    /**
     * Single clears the dual flag, while Dual and any other value set it. The flag is written
     * before the lock is taken, and then the no-argument overload runs.
     */
    @Override
    public final FotaInfo requestDFUInfo(FotaSettings.FotaTargetEnum fotaTargetEnum) {
        switch (fotaTargetEnum){
            case Single:
                mIsMCSyncFOTA = false;
                break;
            case Dual:
                mIsMCSyncFOTA = true;
                break;
            default:
                mIsMCSyncFOTA = true;
        }
        gLogger.d(TAG, "variable = mIsMCSyncFOTA: " + mIsMCSyncFOTA);
        return requestDFUInfo();
    }

    /**
     * A null argument clears the manager's path, which onFailed uses. Otherwise only the right bin
     * path is forwarded, whatever the target. Both branches return true, so FOTA_START_FAIL in
     * startDataTransfer is reached only through an override that returns false.
     */
    protected boolean doMgrSetFilePath(FotaSettings fotaSettings){
        if(fotaSettings == null){
            gLogger.d(TAG, "state = doMgrSetFilePath: fotaSettings is null");
            if (isLeaFota()) {
                mLorvevelLeaFotaMgr.setFilePath(null);
            } else {
                mLorvevelFotaMgr1568.setFilePath(null);
            }

            return true;
        }

        if (isLeaFota()) {
            mLorvevelLeaFotaMgr.setFilePath(fotaSettings.getRightBinFilePath());
        } else {
            mLorvevelFotaMgr1568.setFilePath(fotaSettings.getRightBinFilePath());
        }
        return true;
    }

    /**
     * Progress restarts at 0. The LEA path starts through the state machine after setting the
     * command count on its manager. The 1568 path sets the target address again before each start.
     */
    protected void doMgrStartFOTA(int batteryLevelThrd, boolean isForegroundMode, boolean isAdaptive, int partialReadFlashLength){
        mCurrentProgress = 0;

        if (isLeaFota()) {
            mLeaFotaStateMachine.getMgr().setBackgroundModCmdCount(mCmdCount);

            mLeaFotaStateMachine.start(batteryLevelThrd, isForegroundMode, mIsMCSyncFOTA, isAdaptive, partialReadFlashLength);
        } else {
            mLorvevelFotaMgr1568.setBdAdress(mLorvevelDevice.getTargetAddr());
            mLorvevelFotaMgr1568.setBackgroundModCmdCount(mCmdCount);

            mLorvevelFotaMgr1568.start(batteryLevelThrd, isForegroundMode, mIsMCSyncFOTA, isAdaptive, partialReadFlashLength);
        }

    }

    /**
     * fotaSettings is used before the try block, so a null value throws straight to the caller.
     * For a dongle the caller's own settings object is changed to a battery threshold of -1.
     */
    @Override
    public final boolean startDataTransfer(FotaSettings fotaSettings, LorvevelFOTAStatusListener inmFOTAStatusListener){
        gLogger.d(TAG, "function = startDataTransfer-begin");
        gLogger.d(TAG, "variable = mLorvevelSDK.mDeviceType: " + mLorvevelSDK.mDeviceType.getName());
        // check deviceType here
        if (mLorvevelSDK.mDeviceType == DeviceType.DONGLE){
            gLogger.d(TAG, "function = startDataTransfer: set battery level threshold as -1 for dongle");
            fotaSettings.setBatteryLevelThrd(-1);
        }

        gLogger.d(TAG, "variable = FotaMode: " + fotaSettings.getFotaMode());
        gLogger.d(TAG, "variable = BatteryLevelThrd: " + fotaSettings.getBatteryLevelThrd());
        gLogger.d(TAG, "variable = FotaTarget: " + fotaSettings.getFotaTarget().toString());
        try{
            // Waits up to twice API_TIMEOUT: 10000 ms on SPP or 16000 ms on BLE or LEA.
            if(mUnfairLocker.tryLock() || mUnfairLocker.tryLock(API_TIMEOUT * 2, TimeUnit.MILLISECONDS)){
                mLorvevelSDK.gIsRoleSwitching = false;
                mLorvevelFOTAStatusListener = inmFOTAStatusListener;
                // The target in the settings replaces any choice made earlier by
                // requestDFUInfo(target).
                mIsMCSyncFOTA = (fotaSettings.getFotaTarget() == FotaSettings.FotaTargetEnum.Dual);
                gLogger.d(TAG, "variable = mIsMCSyncFOTA: " + mIsMCSyncFOTA);

                boolean isForeground = false;
                boolean isAdaptive = false;
                // A mode not matched below leaves both flags false, the same as Foreground.
                switch (fotaSettings.getFotaMode()){
                    case Foreground:
                        isForeground = false;
                        isAdaptive = false;
                        break;
                    case Background:
                        isForeground = true;
                        isAdaptive = false;
                        break;
                    case Adaptive:
                        isForeground = true;
                        isAdaptive = true;
                        break;
                }
                boolean isFilePathSet = doMgrSetFilePath(fotaSettings);

                if(isFilePathSet){
                    doMgrStartFOTA(fotaSettings.getBatteryLevelThrd(), isForeground, isAdaptive, fotaSettings.getPartialReadFlashLengthKB());
                    mLorvevelSDK.gIsFotaRunning = true;
                    mLorvevelSDK.gFotaStatus = FotaStatus.STATUS_STARTED;
                }else{
                    mLorvevelSDK.gIsFotaRunning = false;
                    mLorvevelSDK.gFotaStatus = FotaStatus.FOTA_START_FAIL;
                }

                // The status is posted to the main looper, so listeners are called on the main
                // thread. The Runnable reads gFotaStatus when it runs, so a change made in
                // between, such as by onFailed, is what they receive.
                Handler handler = new Handler(mLorvevelConnector.getLorvevelLinker().getContext().getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyFotaStatus(mLorvevelSDK.gFotaStatus);
                    }
                });
            }
        }catch (Exception e){
            gLogger.e(e);
            mLorvevelSDK.gFotaStatus = FotaStatus.EXCEPTION;
            mLorvevelSDK.gIsFotaRunning = false;
        }finally {
            if (mUnfairLocker.isHeldByCurrentThread()) {
                mUnfairLocker.unlock();
            }
        }

        gLogger.d(TAG, "function = startDataTransfer-end");
        // Returns the shared flag. If the lock was not obtained, it reports whatever the flag
        // already held.
        return mLorvevelSDK.gIsFotaRunning;
    }

    protected final void doMgrCancelFOTA(){
        if (isLeaFota()) {
            mLorvevelLeaFotaMgr.cancel();
        } else {
            mLorvevelFotaMgr1568.cancel();
        }
    }
    /**
     * mFlowLock is notified first, without mUnfairLocker. A requestDFUInfo caller blocked in wait
     * still holds mUnfairLocker, and waking it lets it release the lock, so the cancel below need
     * not wait out its timeout.
     */
    @Override
    public final boolean stopDataTransfer() {
        gLogger.d(TAG, "function = stopDataTransfer-begin");
        boolean isSuccessful = false;
        synchronized (mFlowLock){
            gLogger.d(TAG, "state = notify FlowLock");
            // notify wakes only one waiter; requestDFUInfo waits while holding mUnfairLocker, so
            // at most one is waiting.
            mFlowLock.notify();
        }
        try{
            if(mUnfairLocker.tryLock() || mUnfairLocker.tryLock(API_TIMEOUT * 2, TimeUnit.MILLISECONDS)){
                doMgrCancelFOTA();
                isSuccessful = true;
            }
        }catch (Exception e){
            gLogger.e(e);
            mLorvevelSDK.gFotaStatus = FotaStatus.EXCEPTION;
        }finally {
            if (mUnfairLocker.isHeldByCurrentThread()) {
                mUnfairLocker.unlock();
            }
        }
        gLogger.d(TAG, "function = stopDataTransfer-end");
        return isSuccessful;
    }

    /**
     * Sends the commit through whichever manager doMgrInit created.
     */
    protected final void doMgrCommit(int batteryLevelthrd){
        if (isLeaFota()) {
            mLorvevelLeaFotaMgr.startCommitProcess(batteryLevelthrd);
        } else {
            mLorvevelFotaMgr1568.startCommitProcess(batteryLevelthrd);
        }
    }
    /**
     * Marks the update as running and clears the role-switch flag before the commit is sent. A
     * dongle always commits with threshold -1, whatever value was passed in.
     */
    @Override
    public final boolean applyNewFirmware(int batteryLevelThrd){
        gLogger.d(TAG, "function = applyNewFirmware-begin");
        boolean isSuccessful = false;
        try{
            if(mUnfairLocker.tryLock() || mUnfairLocker.tryLock(API_TIMEOUT * 2, TimeUnit.MILLISECONDS)){
                mLorvevelSDK.gIsFotaRunning = true;
                mLorvevelSDK.gIsRoleSwitching = false;
                if (mLorvevelSDK.mDeviceType == DeviceType.DONGLE){
                    gLogger.d(TAG, "function = applyNewFirmware: set battery level threshold as -1 for dongle");
                    batteryLevelThrd = -1;
                }
                doMgrCommit(batteryLevelThrd);
                isSuccessful = true;
            }
        }catch (Exception e){
            gLogger.e(e);
            mLorvevelSDK.gFotaStatus = FotaStatus.EXCEPTION;
        }finally {
            if (mUnfairLocker.isHeldByCurrentThread()) {
                mUnfairLocker.unlock();
            }
        }
        gLogger.d(TAG, "function = applyNewFirmware-end");
        // This returns true only when the commit was sent.
        return isSuccessful;
    }

    /**
     * The contains check stops duplicates, and the monitor makes the check and the add atomic with
     * respect to unregister and the notification loops.
     */
    @Override
    public final void registerOTAStatusListener(LorvevelFOTAStatusListener listener) {
        gLogger.d(TAG, "function = registerOTAStatusListener-begin");
        synchronized (mFotaStatusListenerQueue){
            if(!mFotaStatusListenerQueue.contains(listener))
                mFotaStatusListenerQueue.add(listener);
        }
        gLogger.d(TAG, "function = registerOTAStatusListener-end");
    }

    /**
     * Removing a listener that was never added changes nothing.
     */
    @Override
    public final void unregisterOTAStatusListener(LorvevelFOTAStatusListener listener) {
        gLogger.d(TAG, "function = unregisterOTAStatusListener-begin");
        synchronized (mFotaStatusListenerQueue){
            if(mFotaStatusListenerQueue.contains(listener))
                mFotaStatusListenerQueue.remove(listener);
        }
        gLogger.d(TAG, "function = unregisterOTAStatusListener-end");
    }

    /**
     * Only the manager created by doMgrInit is non-null, so only that one is destroyed. The state
     * machine reference is just dropped.
     */
    @Override
    public final void destroy() {
        gLogger.d(TAG, "function = destroy-begin");
        if(mLorvevelFotaMgr1568!=null)
            mLorvevelFotaMgr1568.destroy();
        if(mLorvevelLeaFotaMgr != null)
            mLorvevelLeaFotaMgr.destroy();
        if (mLeaFotaStateMachine != null) {
            mLeaFotaStateMachine = null;
        }
        gLogger.d(TAG, "function = destroy-end");
    }

    /**
     * The direct listener is called first, then the queue in order of addition. The queue's
     * monitor is held during the callbacks, so other threads block on register or unregister until
     * the loop ends.
     */
    private void notifyFotaStatus(FotaStatus fotaStatus){
        if(mLorvevelFOTAStatusListener!=null){
            mLorvevelFOTAStatusListener.onFotaStatusChanged(fotaStatus);
        }

        synchronized (mFotaStatusListenerQueue){
            for(LorvevelFOTAStatusListener l : mFotaStatusListenerQueue){
                l.onFotaStatusChanged(fotaStatus);
            }
        }
    }

    /**
     * Same order and locking as notifyFotaStatus, but for progress values.
     */
    protected final void notifyFotaProgress(int progress){
        if(mLorvevelFOTAStatusListener!=null){
            mLorvevelFOTAStatusListener.onFotaProgressChanged(progress);
        }

        synchronized (mFotaStatusListenerQueue){
            for(LorvevelFOTAStatusListener l : mFotaStatusListenerQueue){
                l.onFotaProgressChanged(progress);
            }
        }
    }

    /**
     * Receives transfer events from whichever manager is active and turns them into progress, SDK
     * flags and status notifications.
     */
    protected LorvevelFotaListener mLorvevelFotaListener = new LorvevelFotaListener() {
        @Override
        public void onProgressChanged(int progress, AgentPartnerEnum targetSide) {
            updateProgress(progress, targetSide);
        }

        @Override
        public void onTransferCompleted() {
            gLogger.d(TAG, "function = onTransferCompleted");

            // 100 is sent here because updateProgress never reports more than 99: in single mode
            // 100 becomes 99, and in dual mode the partner's 100 becomes 50 + 50 = 100 and then
            // 99.
            notifyFotaProgress(100);
            mLorvevelSDK.gIsFotaRunning = false;
            // The transfer is done and the device is expected to reboot. onDeviceRebooted later
            // reports success.
            mLorvevelSDK.gFotaStatus = FotaStatus.STATUS_REBOOT;
            notifyFotaStatus(mLorvevelSDK.gFotaStatus);
        }

        @Override
        public void onCompleted() {
            gLogger.d(TAG, "function = onCompleted");
        }

        @Override
        public void onFailed(LorvevelFotaErrorEnum errorEnum) {
            gLogger.d(TAG, "function = onFailed: errorEnum: " + errorEnum);
            mLorvevelSDK.gIsRoleSwitching = false;
            mLorvevelSDK.gIsFotaRunning = false;

            // Clears the file path on the manager through the null branch of doMgrSetFilePath.
            doMgrSetFilePath(null);

            // The status is mapped by ordinal position. This relies on LorvevelFotaErrorEnum and
            // FotaStatus keeping matching orders.
            mLorvevelSDK.gFotaStatus = FotaStatus.getEnum(errorEnum.ordinal());

            notifyFotaStatus(mLorvevelSDK.gFotaStatus);
        }

        @Override
        public void onRhoNotification() {
            gLogger.d(TAG, "function = onRhoNotification");
            // Marks a role switch in progress. onFailed, onDeviceRebooted, startDataTransfer and
            // applyNewFirmware clear the flag again.
            mLorvevelSDK.gIsRoleSwitching = true;
        }

        @Override
        public void onRhoCompleted() {
            gLogger.d(TAG, "function = onRhoCompleted");
        }

        @Override
        public void onTransferStartNotification() {

        }

        @Override
        public void onDeviceRebooted() {
            // Final success event. It clears both flags and reports STATUS_SUCCEED.
            gLogger.d(TAG, "function = onDeviceRebooted");
            mLorvevelSDK.gIsRoleSwitching = false;
            mLorvevelSDK.gIsFotaRunning = false;
            mLorvevelSDK.gFotaStatus = FotaStatus.STATUS_SUCCEED;
            notifyFotaStatus(mLorvevelSDK.gFotaStatus);
        }
    };

    /**
     * Worked values in dual mode: the agent at 60 gives 30, reported as 30, and the partner at 60
     * gives 80, reported as 79. In single mode 100 is reported as 99. Any value above 50 is
     * reduced by one for listeners, while mCurrentProgress keeps the unreduced number.
     */
    protected final void updateProgress(int progress, AgentPartnerEnum targetSide){
        // In dual mode the agent's transfer fills the first half of the progress
        // and the partner's transfer the second half.
        mCurrentProgress = progress;
        if(mIsMCSyncFOTA){
            mCurrentProgress = progress / 2;
            if(targetSide == AgentPartnerEnum.PARTNER) {
                mCurrentProgress += 50;
            }
        }

        notifyFotaProgress(mCurrentProgress > 50 ? mCurrentProgress - 1 : mCurrentProgress);
    }

    /**
     * Filled by onVersionReceived and cleared by requestDFUInfo, so in dual mode a FotaInfo is
     * built only after both sides answer the current request.
     */
    String mLeftVersion;
    String mRightVersion;

    /**
     * Of these callbacks only onVersionReceived and onAgentChannelReceived act; the rest are
     * empty.
     */
    protected OnLorvevelFotaStatusClientAppListener mOnLorvevelFotaStatusClientAppListener = new OnLorvevelFotaStatusClientAppListener() {
        @Override
        public void onVersionReceived(byte side, String version) {
            // The agent is the left side unless mAgentIsRightSide is set, and the partner is the
            // left side when it is. For example, with the agent on the right, a reply from AGENT
            // fills mRightVersion. Any other side id also counts as right.
            if((side==AgentPartnerEnum.AGENT.getId() && !mAgentIsRightSide) ||
                    (side==AgentPartnerEnum.PARTNER.getId() && mAgentIsRightSide)){ //version of the left side
                mLeftVersion = version;

            }else{ //version of the right side
                mRightVersion = version;
            }
            // Single target: one version is enough
            if(!mIsMCSyncFOTA){
                synchronized (mFlowLock){
                    // The single target uses the version from whichever side replied, with null as
                    // the second value.
                    mFotaInfo = new FotaInfo(version, null);
                    gLogger.d(TAG, "state = notify FlowLock");
                    mFlowLock.notify();
                }
            }else{
                // Both arguments put the agent's version first: with the agent on the right that
                // is mRightVersion, otherwise mLeftVersion.
                if(mLeftVersion!=null && mRightVersion!=null){
                    synchronized (mFlowLock){
                        if(mAgentIsRightSide)
                            mFotaInfo = new FotaInfo(mRightVersion, mLeftVersion);
                        else
                            mFotaInfo = new FotaInfo(mLeftVersion, mRightVersion);

                        gLogger.d(TAG, "state = notify FlowLock");
                        mFlowLock.notify();
                    }
                }

            }
        }

        @Override
        public void onAgentChannelReceived(boolean isRightSide) {
            gLogger.d(TAG,"function = onAgentChannelReceived: isRightSide: " + isRightSide);
            // Must arrive before the version replies to affect the left and right mapping. Until
            // then the default false treats the agent as the left side.
            mAgentIsRightSide = isRightSide;
        }

        // This and the callbacks below are empty, so those manager events do not reach FOTA
        // listeners.
        @Override
        public void notifyBatterLevelLow() {

        }

        @Override
        public void onProgressUpdated(String bdAddr, int currFileIdx, int currBlockIdx, int maxBlockCnt, int cycleTime) {

        }

        @Override
        public void onRHO() {

        }

        @Override
        public void onFotaComplete() {

        }

        @Override
        public void notifyStatus(String s) {

        }

        @Override
        public void notifyInterrupted(String s) {

        }

        @Override
        public void notifyError(String s) {

        }

        @Override
        public void notifyCompleted(String s) {

        }

        @Override
        public void notifyClientExistence(boolean isEmpty) {

        }

        @Override
        public void notifyStateEnum(byte stateEnumByte, String state, int i) {

        }

        @Override
        public void onSingleFotaInfoUpdated(SingleFotaInfo singleFotaInfo) {

        }

        @Override
        public void onDualFotaInfoUpdated(DualFotaInfo dualFotaInfo) {

        }

        @Override
        public void onBatteryStatusReceived(byte side_id, int battery_level) {

        }

        @Override
        public void onTransmitIntervalUpdated(byte side, short interval) {

        }

        @Override
        public void onAvailableSingleActionUpdated(SingleActionEnum singleActionEnum) {

        }

        @Override
        public void onAvailableDualActionUpdated(DualActionEnum dualActionEnum) {

        }


    };

    /**
     * This reads the device type from LorvevelSDK.getInst(), not from mLorvevelSDK. The preferred
     * protocol is read from the device on every call, so the result has to match the manager
     * created in doMgrInit.
     */
    private boolean isLeaFota() {
        // True only for the LEA protocol with EARBUDS or HEADSET. For example, a dongle on LEA
        // takes the 1568 path.
        return (mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA) && (LorvevelSDK.getInst().getDeviceType() == DeviceType.EARBUDS || LorvevelSDK.getInst().getDeviceType() == DeviceType.HEADSET);
    }

    /**
     * Created only on the LEA path in doMgrInit, and used only by doMgrStartFOTA. destroy sets it
     * to null.
     */
    private LorvevelLeaFotaStateMachine mLeaFotaStateMachine;
    private LorvevelLeaFotaStateListener mLorvevelLeaFotaStateListener = new LorvevelLeaFotaStateListener() {
        @Override
        public void onStateUpdate(LeaActionEnum leaActionEnum) {

        }
    };
}
