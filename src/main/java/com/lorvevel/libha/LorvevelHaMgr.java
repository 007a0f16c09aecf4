/*
 * Runs hearing-aid commands one at a time as a queue of stage objects, and offers gain-table
 * conversions through NativeHa. Each request method offers one or more stages to mStagesQueue and
 * calls startPollStageQueue, which starts the head stage only when mCurrentStage is null. The host
 * data listener passes each incoming packet to the current stage. On a matching response it
 * notifies success, retries, aborts the queue, or polls and starts the next stage. RspTimeoutTask
 * handles a stage that gets no answer in time. mStagesQueue and mCurrentStage are touched under
 * mUnfairFlowLocker, and the response timer under mUnfairTimerLocker.
 */
package com.lorvevel.libha;

import com.lorvevel.libNativeHa.NativeHa;
import com.lorvevel.libbase.interfaceMgr.LorvevelMgrInterface;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.libha.model.HaLevelGainCalculator;
import com.lorvevel.libha.model.HaMixModeParameter;
import com.lorvevel.libha.stage.HaStageGetAeaSetting;
import com.lorvevel.libha.stage.HaStageGetAfcSetting;
import com.lorvevel.libha.stage.HaStageGetAudiogram;
import com.lorvevel.libha.stage.HaStageGetAudiogramRelay;
import com.lorvevel.libha.stage.HaStageGetAvaDst;
import com.lorvevel.libha.stage.HaStageGetBeamformingSetting;
import com.lorvevel.libha.stage.HaStageGetHearThroughMode;
import com.lorvevel.libha.stage.HaStageGetHearThroughSwitchOnOff;
import com.lorvevel.libha.stage.HaStageGetHearingTestModeOnOff;
import com.lorvevel.libha.stage.HaStageGetHowlingDetectionSetting;
import com.lorvevel.libha.stage.HaStageGetInearDetectionOnOff;
import com.lorvevel.libha.stage.HaStageGetInrSetting;
import com.lorvevel.libha.stage.HaStageGetLevelIndex;
import com.lorvevel.libha.stage.HaStageGetLevelModeMaxCount;
import com.lorvevel.libha.stage.HaStageGetLevelSyncSwitch;
import com.lorvevel.libha.stage.HaStageGetMicControlChannel;
import com.lorvevel.libha.stage.HaStageGetMixModeSetting;
import com.lorvevel.libha.stage.HaStageGetModeIndex;
import com.lorvevel.libha.stage.HaStageGetMpoAdjustmentSetting;
import com.lorvevel.libha.stage.HaStageGetPuretoneGenerator;
import com.lorvevel.libha.stage.HaStageGetSpeakerRefTable;
import com.lorvevel.libha.stage.HaStageGetSpecificModeTable;
import com.lorvevel.libha.stage.HaStageGetTestModeStatus;
import com.lorvevel.libha.stage.HaStageGetTuningModeStatus;
import com.lorvevel.libha.stage.HaStageGetUserEQGain;
import com.lorvevel.libha.stage.HaStageGetUserEQSwitch;
import com.lorvevel.libha.stage.HaStageGetVividPtAfcSetting;
import com.lorvevel.libha.stage.HaStageGetVividPtLdnrSetting;
import com.lorvevel.libha.stage.HaStageGetVolumeIndex;
import com.lorvevel.libha.stage.HaStageGetVolumeSyncSwitch;
import com.lorvevel.libha.stage.HaStageGetWnrOnOff;
import com.lorvevel.libha.stage.HaStageRestoreSetting;
import com.lorvevel.libha.stage.HaStageSetAeaSetting;
import com.lorvevel.libha.stage.HaStageSetAfcSetting;
import com.lorvevel.libha.stage.HaStageSetAudiogram;
import com.lorvevel.libha.stage.HaStageSetAudiogramRelay;
import com.lorvevel.libha.stage.HaStageSetBeamformingSetting;
import com.lorvevel.libha.stage.HaStageSetHearThroughMode;
import com.lorvevel.libha.stage.HaStageSetHearThroughSwitchOnOff;
import com.lorvevel.libha.stage.HaStageSetHearingTestModeOnOff;
import com.lorvevel.libha.stage.HaStageSetHowlingDetectionSetting;
import com.lorvevel.libha.stage.HaStageSetInearDetectionOnOff;
import com.lorvevel.libha.stage.HaStageSetInrSetting;
import com.lorvevel.libha.stage.HaStageSetLevelIndex;
import com.lorvevel.libha.stage.HaStageSetLevelSyncSwitch;
import com.lorvevel.libha.stage.HaStageSetMicControlChannel;
import com.lorvevel.libha.stage.HaStageSetMixModeSetting;
import com.lorvevel.libha.stage.HaStageSetModeIndex;
import com.lorvevel.libha.stage.HaStageSetMpoAdjustmentSetting;
import com.lorvevel.libha.stage.HaStageSetMuteStatus;
import com.lorvevel.libha.stage.HaStageSetPuretoneGenerator;
import com.lorvevel.libha.stage.HaStageSetSpecificModeTable;
import com.lorvevel.libha.stage.HaStageSetTestModeStatus;
import com.lorvevel.libha.stage.HaStageSetTuningModeStatus;
import com.lorvevel.libha.stage.HaStageSetUserEQGain;
import com.lorvevel.libha.stage.HaStageSetUserEQSwitch;
import com.lorvevel.libha.stage.HaStageSetVividPtAfcSetting;
import com.lorvevel.libha.stage.HaStageSetVividPtLdnrSetting;
import com.lorvevel.libha.stage.HaStageSetVolumeIndex;
import com.lorvevel.libha.stage.HaStageSetVolumeSyncSwitch;
import com.lorvevel.libha.stage.HaStageSetWnrOnOff;
import com.lorvevel.libha.stage.ILorvevelHaStage;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostDataListener;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class LorvevelHaMgr implements LorvevelMgrInterface {
    private static final String TAG = "LorvevelHaMgr";
    /**
     * Default response timeout in milliseconds. setRespTimeout can change the delay used by the
     * next timer, and both the abort path and RspTimeoutTask put it back to this value. Because
     * the field is static and not final, assigning it affects every manager instance.
     */
    public static int TIMEOUT_RACE_CMD_NOT_RSP = 2000;
    /**
     * Delivers success, stop, timeout and device-data events to app listeners keyed by namespace.
     */
    public LorvevelHaListenerMgr gLorvevelHaListenerMgr;
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    /**
     * Peer destination taken from the most recent TWS link status report. It is null when that
     * report listed no entry of Type 5, or when no report has arrived yet.
     */
    private Dst mAwsPeerDst;
    String mBdAddr;
    /**
     * Stage whose command is in flight, or null when the flow is idle. The packet handler,
     * startPollStageQueue and RspTimeoutTask replace it only while holding mUnfairFlowLocker.
     */
    private ILorvevelHaStage mCurrentStage;
    @SuppressWarnings("SpellCheckingInspection")
    private final int TIMEOUT_FLOW_LOCKER;
    @SuppressWarnings("SpellCheckingInspection")
    private final int TIMEOUT_TIMER_LOCKER;
    AbstractHost mAbstractHost;
    /**
     * Stages waiting to run, in the order they were offered. Request methods offer to it without
     * taking the flow lock; the concurrent queue tolerates that alongside polling under the lock.
     */
    protected Queue<ILorvevelHaStage> mStagesQueue;
    private LinkParam mLinkParam;
    /**
     * When true, every stage failure that is not retried aborts the queue, as if every stage
     * returned true from isStopWhenFail.
     */
    private boolean mIsMgrStopWhenFail;
    /**
     * Delay, in ms, given to the next schedule call in startRspTimer.
     */
    private int mRspTimeout;
    /**
     * Task armed by startRspTimer; null when no timer is pending.
     */
    private TimerTask mTimeoutTaskForRspTimeout;
    /**
     * Timer that runs mTimeoutTaskForRspTimeout once. A new Timer is made per arm and cancelled by
     * stopRspTimer.
     */
    private Timer mTimerForRspTimeout;
    @SuppressWarnings("SpellCheckingInspection")
    ReentrantLock mUnfairFlowLocker;
    @SuppressWarnings("SpellCheckingInspection")
    ReentrantLock mUnfairTimerLocker;
    /**
     * Frequencies of the 7 hearing-test points, passed to NativeHa.initial with the count 7 by the
     * gain converters. setHaEQUtilsFreqs replaces them.
     */
    private int[] mHearingtestFreqs;
    /**
     * The 16 coarse frequencies, passed to NativeHa.initial with the count 16. They are also the
     * output keys of convertGain50to16.
     */
    private int[] mCoarseFreqs;

    /**
     * Sets the defaults, builds both host callbacks, and registers them on abstractHost under the
     * key "LorvevelHaMgr". It also adds listener to the app listeners under that same key.
     */
    public LorvevelHaMgr(String devAddr, AbstractHost abstractHost, LorvevelHaListener listener, LinkParam linkParam) {
        this.mStagesQueue = new ConcurrentLinkedQueue<>();
        this.TIMEOUT_FLOW_LOCKER = 5000;
        this.TIMEOUT_TIMER_LOCKER = 3000;
        this.mUnfairFlowLocker = new ReentrantLock();
        this.mUnfairTimerLocker = new ReentrantLock();
        this.mRspTimeout = TIMEOUT_RACE_CMD_NOT_RSP;
        this.mIsMgrStopWhenFail = false;
        this.mHearingtestFreqs = new int[]{125, 250, 500, 1000, 2000, 3000, 8000};
        this.mCoarseFreqs = new int[]{0, 250, 500, 750, 1000, 1250, 1500, 2000, 2500, 3000, 3500, 4000, 5000, 6000, 8000, 12000};
        // Routes every packet from the host. Device notifications come first, then link status
        // reports, then the current stage. It returns false when the packet does not belong to the
        // waiting stage.
        this.mHostDataListener = new HostDataListener() {
            @Override
            public boolean onHostPacketReceived(byte[] bytes) {
                try {
                    // If the flow lock is not obtained within TIMEOUT_FLOW_LOCKER ms, the packet
                    // is not inspected and the handler returns true.
                    if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                        // The packet header holds the type in byte 1. The 16-bit ID is built from
                        // bytes 4 and 5 by Converter.bytesToU16.
                        int raceId = Converter.bytesToU16(bytes[5], bytes[4]);
                        int raceType = bytes[1];
                        // A device notification is consumed here and never reaches the current
                        // stage.
                        if (checkNotifyFromDevice(raceId, bytes, raceType)) {
                            return true;
                        }
                        // A link status report updates the peer destination but still falls
                        // through, so the same packet is also checked against the current stage.
                        checkTwsLinkStatusChangeReport(raceId, bytes, raceType);
                        if (mCurrentStage == null) {
                            return false;
                        }
                        // A stage that is not waiting ignores packets, and its state stays
                        // unchanged.
                        if (!mCurrentStage.isWaitingResp()) {
                            gLogger.d(TAG, "mIsWaitingResp == false");
                            return false;
                        }
                        gLogger.d(TAG, "packet: " + Converter.byte2HexStr(bytes));
                        // The timer is stopped before handleResp, so RspTimeoutTask no longer
                        // fires for a stage that has been answered.
                        if (mCurrentStage.isExpectedResp(raceId, raceType, bytes)) {
                            stopRspTimer();
                            mCurrentStage.handleResp(raceId, bytes, raceType);
                            // The branches are tried in this order. Success notifies, then
                            // advances. Retry keeps this stage current. Stop-when-fail aborts
                            // everything. Any other failure falls past the chain and the next
                            // stage starts without a failure event.
                            if (mCurrentStage.isRespStatusSuccess()) {
                                gLorvevelHaListenerMgr.notifyAppListenersSuccess(mCurrentStage.getSimpleName());
                            } else if (mCurrentStage.doRetry()) {
                                return true;
                            } else if (mIsMgrStopWhenFail || mCurrentStage.isStopWhenFail()) {
                                gLogger.d(TAG, "stop when fail");
                                setRespTimeout(TIMEOUT_RACE_CMD_NOT_RSP);
                                String stageName = mCurrentStage.getSimpleName();
                                renewStageQueue();
                                mCurrentStage.isCustomizedStage();
                                mCurrentStage = null;
                                mAbstractHost.unlockScheduler("LorvevelHA");
                                gLogger.d(TAG, "gLorvevelHaListenerMgr.onStopped()");
                                gLorvevelHaListenerMgr.onStopped(stageName);
                                return true;
                            }
                            // Advancing happens while the flow lock is still held, so no other
                            // thread can start a stage in between.
                            mCurrentStage = mStagesQueue.poll();
                            // The queue is drained, so the host scheduler lock "LorvevelHA" is
                            // released and the flow is idle.
                            if (mCurrentStage == null) {
                                gLogger.d(TAG, "mCurrentStage == null");
                                mAbstractHost.unlockScheduler("LorvevelHA");
                                return true;
                            }
                            gLogger.d(TAG, "mCurrentStage = " + mCurrentStage.getSimpleName());
                            mCurrentStage.start();
                            return true;
                        }
                        // A non-matching packet leaves the stage waiting, and its response timer
                        // keeps running.
                        gLogger.d(TAG, "not the expected race ID or Type");
                        return false;
                    }
                    return true;

                } catch (Exception e) {
                    gLogger.e(e);
                    return true;
                } finally {
                    mUnfairFlowLocker.unlock();
                }
            }

            @Override
            public void onHostScheduleTimeout(TxScheduler.ITxScheduledData iTxScheduledData) {

            }
        };
        // Reacts to host link changes. Only disconnect and initialize have behavior.
        this.mHostStateListener = new HostStateListener() {
            @Override
            public void onHostDisconnected() {
                // A disconnect stops the response timer, so no timeout is reported for the lost
                // link. The queue and the current stage are kept until onHostInitialized.
                gLogger.d(TAG, "onHostDisconnected reopen flag: " + mAbstractHost.getReopenFlag());
                stopRspTimer();
                if (mAbstractHost.getReopenFlag()) {
                    mAbstractHost.reopen();
                }
            }

            @Override
            public void onHostError(int errorCode) {

            }

            @Override
            public void onHostInitialized() {
                // After the host initializes, the transport is set to H4 and the flow is emptied.
                // With mCurrentStage null, the next request's startPollStageQueue starts a new
                // stage instead of waiting on an old one.
                mAbstractHost.changeTransport(AbstractTransport.Type.H4);
                try {
                    if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                        mStagesQueue.clear();
                        mCurrentStage = null;
                    }
                } catch (Exception e) {
                    gLogger.e(e);
                } finally {
                    mUnfairFlowLocker.unlock();
                }
            }

            @Override
            public void onHostConnected() {

            }

            @Override
            public void onHostWaitingConnectable() {

            }
        };
        this.mBdAddr = devAddr;
        this.gLorvevelHaListenerMgr = new LorvevelHaListenerMgr();
        this.gLorvevelHaListenerMgr.addListener("LorvevelHaMgr", listener);
        this.mAbstractHost = abstractHost;
        this.mAbstractHost.addHostStateListener("LorvevelHaMgr", this.mHostStateListener);
        this.mAbstractHost.addHostDataListener("LorvevelHaMgr", this.mHostDataListener);
        this.mLinkParam = linkParam;
    }

    /**
     * Same defaults and host callbacks as the first constructor, but no app listener is added.
     * Events reach only listeners registered later through addListener.
     */
    public LorvevelHaMgr(String devAddr, AbstractHost abstractHost, LinkParam param) {
        this.mStagesQueue = new ConcurrentLinkedQueue<>();
        this.TIMEOUT_FLOW_LOCKER = 5000;
        this.TIMEOUT_TIMER_LOCKER = 3000;
        this.mUnfairFlowLocker = new ReentrantLock();
        this.mUnfairTimerLocker = new ReentrantLock();
        this.mRspTimeout = TIMEOUT_RACE_CMD_NOT_RSP;
        this.mIsMgrStopWhenFail = false;
        this.mHearingtestFreqs = new int[]{125, 250, 500, 1000, 2000, 3000, 8000};
        this.mCoarseFreqs = new int[]{0, 250, 500, 750, 1000, 1250, 1500, 2000, 2500, 3000, 3500, 4000, 5000, 6000, 8000, 12000};
        this.mHostDataListener = new HostDataListener() {
            @Override
            public boolean onHostPacketReceived(byte[] bytes) {
                try {
                    // This handler repeats the first constructor's flow step for step. A change to
                    // one needs the same change in the other.
                    if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                        int raceId = Converter.bytesToU16(bytes[5], bytes[4]);
                        int raceType = bytes[1];
                        if (checkNotifyFromDevice(raceId, bytes, raceType)) {
                            return true;
                        }
                        checkTwsLinkStatusChangeReport(raceId, bytes, raceType);
                        if (mCurrentStage == null) {
                            return false;
                        }
                        if (!mCurrentStage.isWaitingResp()) {
                            gLogger.d(TAG, "mIsWaitingResp == false");
                            return false;
                        }
                        gLogger.d(TAG, "packet: " + Converter.byte2HexStr(bytes));
                        if (mCurrentStage.isExpectedResp(raceId, raceType, bytes)) {
                            stopRspTimer();
                            mCurrentStage.handleResp(raceId, bytes, raceType);
                            if (mCurrentStage.isRespStatusSuccess()) {
                                gLorvevelHaListenerMgr.notifyAppListenersSuccess(mCurrentStage.getSimpleName());
                            } else if (mCurrentStage.doRetry()) {
                                return true;
                            } else if (mIsMgrStopWhenFail || mCurrentStage.isStopWhenFail()) {
                                gLogger.d(TAG, "stop when fail");
                                setRespTimeout(TIMEOUT_RACE_CMD_NOT_RSP);
                                String stageName = mCurrentStage.getSimpleName();
                                renewStageQueue();
                                mCurrentStage.isCustomizedStage();
                                mCurrentStage = null;
                                mAbstractHost.unlockScheduler("LorvevelHA");
                                gLogger.d(TAG, "gLorvevelHaListenerMgr.onStopped()");
                                gLorvevelHaListenerMgr.onStopped(stageName);
                                return true;
                            }
                            mCurrentStage = mStagesQueue.poll();
                            if (mCurrentStage == null) {
                                gLogger.d(TAG, "mCurrentStage == null");
                                mAbstractHost.unlockScheduler("LorvevelHA");
                                return true;
                            }
                            gLogger.d(TAG, "mCurrentStage = " + mCurrentStage.getSimpleName());
                            mCurrentStage.start();
                            return true;
                        }
                        gLogger.d(TAG, "not the expected race ID or Type");
                        return false;
                    }
                    return true;

                } catch (Exception e) {
                    gLogger.e(e);
                    return true;
                } finally {
                    mUnfairFlowLocker.unlock();
                }
            }

            @Override
            public void onHostScheduleTimeout(TxScheduler.ITxScheduledData iTxScheduledData) {

            }
        };
        this.mHostStateListener = new HostStateListener() {
            @Override
            public void onHostDisconnected() {
                gLogger.d(TAG, "onHostDisconnected reopen flag: " + mAbstractHost.getReopenFlag());
                // As in the first constructor, a disconnect only stops the timer and may reopen.
                // The queue is kept.
                stopRspTimer();
                if (mAbstractHost.getReopenFlag()) {
                    mAbstractHost.reopen();
                }
            }

            @Override
            public void onHostError(int errorCode) {

            }

            @Override
            public void onHostInitialized() {
                // Same reset as the first constructor: H4 transport, then an empty queue and no
                // current stage.
                mAbstractHost.changeTransport(AbstractTransport.Type.H4);
                try {
                    if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                        mStagesQueue.clear();
                        mCurrentStage = null;
                    }
                } catch (Exception e) {
                    gLogger.e(e);
                } finally {
                    mUnfairFlowLocker.unlock();
                }
            }

            @Override
            public void onHostConnected() {

            }

            @Override
            public void onHostWaitingConnectable() {

            }
        };
        this.gLorvevelHaListenerMgr = new LorvevelHaListenerMgr();
        this.mBdAddr = devAddr;
        this.mAbstractHost = abstractHost;
        this.mAbstractHost.addHostStateListener("LorvevelHaMgr", this.mHostStateListener);
        this.mAbstractHost.addHostDataListener("LorvevelHaMgr", this.mHostDataListener);
        this.mLinkParam = param;
    }

    /**
     * Accepts only packets of at least 9 bytes with type 93 and ID 11399. It forwards them as
     * device data and returns true, so the caller stops handling the packet.
     */
    private boolean checkNotifyFromDevice(int raceId, byte[] bytes, int raceType) {
        if (bytes.length < 9 || bytes[1] != 93 || raceId != 11399) {
            return false;
        }
        // The event ID comes from bytes 6 and 7. Everything from byte 8 onward is the payload. For
        // example, a 12-byte packet gives a 4-byte payload made of bytes 8 to 11.
        int eventId = Converter.bytesToU16(bytes[7], bytes[6]);
        byte[] payload = new byte[(bytes.length - 8)];
        System.arraycopy(bytes, 8, payload, 0, bytes.length - 8);
        // Event IDs are shifted by 700 before notification. For example, event 3 reaches listeners
        // as 703.
        this.gLorvevelHaListenerMgr.notifyUpdateDeviceData(eventId + 700, payload);
        return true;
    }

    public final LinkParam getLinkParam() {
        return this.mLinkParam;
    }

    /**
     * Releases the scheduler lock under the same name the flow uses ("LorvevelHA") and removes the
     * listeners registered under "LorvevelHaMgr". After this call the manager receives no host
     * callbacks.
     */
    @Override
    public final void destroy() {
        this.gLogger.d(TAG, "destroy()");
        try {
            // The timer is stopped first, so a pending RspTimeoutTask is cancelled before
            // listeners are removed and cleared.
            stopRspTimer();
            if (this.mAbstractHost != null) {
                this.mAbstractHost.unlockScheduler("LorvevelHA");
                this.mAbstractHost.removeHostStateListener("LorvevelHaMgr");
                this.mAbstractHost.removeHostDataListener("LorvevelHaMgr");
            }
            this.gLorvevelHaListenerMgr.clearListener();
        } catch (Exception e) {
            this.gLogger.e(e);
        }
    }

    public final void addListener(String namespace, LorvevelHaListener callback) {
        this.gLorvevelHaListenerMgr.addListener(namespace, callback);
    }

    public final void removeListener(String namespace) {
        this.gLorvevelHaListenerMgr.removeListener(namespace);
    }

    /**
     * Applies to both failure paths: a failed response that is not retried, and a timeout that is
     * not retried.
     */
    public final void setMgrStopWhenFail(boolean stopWhenFail) {
        this.mIsMgrStopWhenFail = stopWhenFail;
    }

    public final void setAwsPeerDst(Dst dst) {
        this.mAwsPeerDst = dst;
    }

    public final Dst getAwsPeerDst() {
        return this.mAwsPeerDst;
    }

    /**
     * Discards only the pending stages. mCurrentStage is left as is, and both callers null it
     * themselves afterwards.
     */
    public final synchronized void renewStageQueue() {
        if (this.mStagesQueue != null) {
            this.mStagesQueue.clear();
        }
    }

    public final AbstractHost getHost() {
        return this.mAbstractHost;
    }

    /**
     * Starts the head stage only when no stage is in flight. Otherwise the newly offered stages
     * wait until the packet handler polls them. If the running stage times out without a retry,
     * RspTimeoutTask discards them as well.
     */
    public final synchronized void startPollStageQueue() {
        this.gLogger.d(TAG, "startPollStageQueue");
        try {
            if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                if (mCurrentStage == null) {
                    mCurrentStage = mStagesQueue.poll();
                    mCurrentStage.start();
                } else {
                    gLogger.d(TAG, "mCurrentStage is " + mCurrentStage.getSimpleName());
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            mUnfairFlowLocker.unlock();
        }
    }

    /**
     * Runs on the timer thread once mRspTimeout ms pass without stopRspTimer. It either retries
     * the current stage or ends the whole flow.
     */
    class RspTimeoutTask extends TimerTask {
        @Override
        public final void run() {
            LorvevelHaMgr.this.gLogger.d(LorvevelHaMgr.TAG, "RspTimeoutTask()");
            // The timeout is reset before taking the lock, so a custom value set through
            // setRespTimeout applies to only one timer.
            LorvevelHaMgr.this.setRespTimeout(LorvevelHaMgr.TIMEOUT_RACE_CMD_NOT_RSP);
            try {
                if (LorvevelHaMgr.this.mUnfairFlowLocker.tryLock() || LorvevelHaMgr.this.mUnfairFlowLocker.tryLock(5000, TimeUnit.MILLISECONDS)) {
                    // This timer has already fired. Dropping the reference makes a later
                    // stopRspTimer skip cancelling it.
                    LorvevelHaMgr.this.mTimerForRspTimeout = null;
                    // No stage is in flight, so only the scheduler lock is released.
                    if (LorvevelHaMgr.this.mCurrentStage == null) {
                        LorvevelHaMgr.this.mCurrentStage = null;
                        LorvevelHaMgr.this.mAbstractHost.unlockScheduler("LorvevelHA");
                        return;
                    }
                    String stageName = LorvevelHaMgr.this.mCurrentStage.getSimpleName();
                    LorvevelHaMgr.this.gLogger.d(LorvevelHaMgr.TAG, stageName + ": RspTimeoutTask");
                    // When doRetry returns true, the stage stays current and nothing else changes
                    // here.
                    if (!LorvevelHaMgr.this.mCurrentStage.doRetry()) {
                        // A timeout without a retry always discards the remaining queue, whether
                        // or not stop-when-fail is set. A failed response, by contrast, moves on
                        // to the next stage. Then exactly one of onStopped or onResponseTimeout
                        // follows.
                        LorvevelHaMgr.this.renewStageQueue();
                        // The flag is read before mCurrentStage is nulled on the next line.
                        boolean isStopWhenFail = LorvevelHaMgr.this.mCurrentStage.isStopWhenFail();
                        LorvevelHaMgr.this.mCurrentStage = null;
                        LorvevelHaMgr.this.mAbstractHost.unlockScheduler("LorvevelHA");
                        if (isStopWhenFail || LorvevelHaMgr.this.mIsMgrStopWhenFail) {
                            LorvevelHaMgr.this.gLogger.d(LorvevelHaMgr.TAG, "doRetry() return false, stop");
                            LorvevelHaMgr.this.gLogger.d(LorvevelHaMgr.TAG, "gLorvevelHaListenerMgr.onStopped()");
                            LorvevelHaMgr.this.gLorvevelHaListenerMgr.onStopped(stageName);
                            return;
                        }
                        LorvevelHaMgr.this.gLogger.d(LorvevelHaMgr.TAG, "gLorvevelHaListenerMgr.onResponseTimeout()");
                        LorvevelHaMgr.this.gLorvevelHaListenerMgr.onResponseTimeout();
                    }
                }
            } catch (Exception e) {
                LorvevelHaMgr.this.gLogger.e(e);
            } finally {
                LorvevelHaMgr.this.mUnfairFlowLocker.unlock();
            }
        }
    }

    /**
     * Handles the TWS link status report, which has type 91 or 93 and ID 3328. It rebuilds the
     * peer destination from the byte pairs that start at byte 6.
     */
    private boolean checkTwsLinkStatusChangeReport(int raceId, byte[] bytes, int raceType) {
        if ((raceType != 91 && raceType != 93) || raceId != 3328) {
            return false;
        }
        List<Dst> connectedTwsDsts = new ArrayList<>();
        // Each pair is Type then Id. The bound i < length - 1 keeps i + 1 in range. For example,
        // an 11-byte packet yields pairs at 6 and 8, and byte 10 is ignored.
        for (int i = 6; i < bytes.length - 1; i += 2) {
            Dst dstBuf = new Dst();
            dstBuf.Type = bytes[i];
            dstBuf.Id = bytes[i + 1];
            connectedTwsDsts.add(dstBuf);
        }
        Dst twsWithAwsDst = null;
        // The first destination with Type 5 becomes the peer, and any later ones are ignored.
        for (Dst dst : connectedTwsDsts) {
            if (dst.Type == 5) {
                twsWithAwsDst = dst;
                break;
            }
        }
        if (twsWithAwsDst == null) {
            this.gLogger.d(TAG, "partner not existing");
        } else {
            this.gLogger.d(TAG, "partner found");
        }
        // The peer is always overwritten. A report without a Type 5 entry clears it to null.
        setAwsPeerDst(twsWithAwsDst);
        return true;
    }

    /**
     * Takes effect at the next startRspTimer. A timer already armed keeps its original delay.
     */
    public final void setRespTimeout(int timeoutMs) {
        this.mRspTimeout = timeoutMs;
    }

    /**
     * Cancels the pending timer and task and forgets both. It does nothing when none is armed.
     * Timer.cancel also ends that timer's thread.
     */
    public final void stopRspTimer() {
        this.gLogger.d(TAG, "stopRspTimer()");
        try {
            if (this.mUnfairTimerLocker.tryLock() || this.mUnfairTimerLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {
                if (this.mTimerForRspTimeout != null) {
                    this.mTimerForRspTimeout.cancel();
                    this.mTimerForRspTimeout = null;
                }
                if (this.mTimeoutTaskForRspTimeout != null) {
                    this.mTimeoutTaskForRspTimeout.cancel();
                    this.mTimeoutTaskForRspTimeout = null;
                }
            }
        } catch (Exception e) {
            this.gLogger.e(e);
        } finally {
            this.mUnfairTimerLocker.unlock();
        }
    }

    /**
     * Arms a single timeout for the current command and replaces any timer still pending. The lock
     * is reentrant, so the nested stopRspTimer takes it again on the same thread. With the default
     * 2000, RspTimeoutTask runs 2 s later unless stopRspTimer is called first.
     */
    public final void startRspTimer() {
        this.gLogger.d(TAG, "startRspTimer()");
        try {
            if (this.mUnfairTimerLocker.tryLock() || this.mUnfairTimerLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {
                stopRspTimer();
                this.mTimerForRspTimeout = new Timer();
                this.mTimeoutTaskForRspTimeout = new RspTimeoutTask();
                this.mTimerForRspTimeout.schedule(this.mTimeoutTaskForRspTimeout, (long) this.mRspTimeout);
                this.gLogger.d(TAG, "Rsp Timer started with timeout(ms): " + this.mRspTimeout);
            }
        } catch (Exception e) {
            this.gLogger.e(e);
        } finally {
            this.mUnfairTimerLocker.unlock();
        }
    }

    /**
     * Each request method below follows one pattern: offer the stages in the order they should
     * run, then call startPollStageQueue.
     */
    public final void getHearThroughSwitchOnOff() {
        this.mStagesQueue.offer(new HaStageGetHearThroughSwitchOnOff(this));
        startPollStageQueue();
    }

    public final void setHearThroughSwitchOnOff(int onOff) {
        this.mStagesQueue.offer(new HaStageSetHearThroughSwitchOnOff(this, onOff));
        startPollStageQueue();
    }

    /**
     * The maximum-count query is queued ahead of the mode-index query, so both answers arrive in
     * that order.
     */
    public final void getHaRunningModeIndex() {
        this.mStagesQueue.offer(new HaStageGetLevelModeMaxCount(this));
        this.mStagesQueue.offer(new HaStageGetModeIndex(this));
        startPollStageQueue();
    }

    /**
     * One stage is queued per requested mode, in array order. An empty array queues nothing.
     */
    public final void getHaSpecificModeTable(int[] modes) {
        for (int i = 0; i < modes.length; i++) {
            this.mStagesQueue.offer(new HaStageGetSpecificModeTable(this, modes[i]));
        }
        startPollStageQueue();
    }

    public final void setHaModeIndex(int modeIndex) {
        this.mStagesQueue.offer(new HaStageSetModeIndex(this, modeIndex));
        startPollStageQueue();
    }

    public final void setHaSpecificModeTable(int index, int status, boolean leftMFAOnOff, boolean rightMFAOnOff, boolean leftLowCutOnOff, boolean rightLowCutOnOff, boolean NROnOff, int NRLevel, boolean beamformingOnOff) {
        // The current maximum count and mode index are read before any write.
        this.mStagesQueue.offer(new HaStageGetLevelModeMaxCount(this));
        this.mStagesQueue.offer(new HaStageGetModeIndex(this));
        // Only when status is 1 is the device switched to the target mode before its table is
        // written.
        if (status == 1) {
            this.mStagesQueue.offer(new HaStageSetModeIndex(this, index));
        }
        this.mStagesQueue.offer(new HaStageSetSpecificModeTable(this, index, leftMFAOnOff, rightMFAOnOff, leftLowCutOnOff, rightLowCutOnOff, NROnOff, NRLevel, beamformingOnOff));
        startPollStageQueue();
    }

    /**
     * Five reads run in this order: max count, level sync, level index, volume sync, volume index.
     */
    public final void getHaVolumeLevelSetting() {
        this.mStagesQueue.offer(new HaStageGetLevelModeMaxCount(this));
        this.mStagesQueue.offer(new HaStageGetLevelSyncSwitch(this));
        this.mStagesQueue.offer(new HaStageGetLevelIndex(this));
        this.mStagesQueue.offer(new HaStageGetVolumeSyncSwitch(this));
        this.mStagesQueue.offer(new HaStageGetVolumeIndex(this));
        startPollStageQueue();
    }

    public final void setHaVolumeLevelSetting(int leftLevelIndex, int rightLevelIndex, int leftVolumeIndex, int rightVolumeIndex, boolean levelSyncOn, boolean volumeSyncOn) {
        // Booleans are sent as 1 or 0. Each sync switch is written before the matching index
        // values.
        this.mStagesQueue.offer(new HaStageSetLevelSyncSwitch(this, levelSyncOn ? 1 : 0));
        this.mStagesQueue.offer(new HaStageSetLevelIndex(this, leftLevelIndex, rightLevelIndex));
        this.mStagesQueue.offer(new HaStageSetVolumeSyncSwitch(this, volumeSyncOn ? 1 : 0));
        this.mStagesQueue.offer(new HaStageSetVolumeIndex(this, leftVolumeIndex, rightVolumeIndex));
        startPollStageQueue();
    }

    public final void getAeaSetting() {
        this.mStagesQueue.offer(new HaStageGetAeaSetting(this));
        startPollStageQueue();
    }

    public final void setAeaSetting(boolean e1, boolean e2, int base1, int base2) {
        this.mStagesQueue.offer(new HaStageSetAeaSetting(this, e1, e2, base1, base2));
        startPollStageQueue();
    }

    public final void getWnrOnOff() {
        this.mStagesQueue.offer(new HaStageGetWnrOnOff(this));
        startPollStageQueue();
    }

    public final void setWnrOnOff(int onOff) {
        this.mStagesQueue.offer(new HaStageSetWnrOnOff(this, onOff));
        startPollStageQueue();
    }

    public final void getBeamformingSetting() {
        this.mStagesQueue.offer(new HaStageGetBeamformingSetting(this));
        startPollStageQueue();
    }

    public final void setBeamformingSetting(boolean e1, boolean e2) {
        this.mStagesQueue.offer(new HaStageSetBeamformingSetting(this, e1, e2));
        startPollStageQueue();
    }

    public final void getAfcSetting() {
        this.mStagesQueue.offer(new HaStageGetAfcSetting(this));
        startPollStageQueue();
    }

    public final void setAfcSetting(boolean e1, boolean e2) {
        this.mStagesQueue.offer(new HaStageSetAfcSetting(this, e1, e2));
        startPollStageQueue();
    }

    public final void getInrSetting() {
        this.mStagesQueue.offer(new HaStageGetInrSetting(this));
        startPollStageQueue();
    }

    public final void setInrSetting(boolean leftOnOff, int leftSensitivity, int leftIntensity, boolean rightOnOff, int rightSensitivity, int rightIntensity) {
        this.mStagesQueue.offer(new HaStageSetInrSetting(this, leftOnOff, leftSensitivity, leftIntensity, rightOnOff, rightSensitivity, rightIntensity));
        startPollStageQueue();
    }

    public final void getUserEQSetting() {
        // The gain is read before the on/off switch.
        this.mStagesQueue.offer(new HaStageGetUserEQGain(this));
        this.mStagesQueue.offer(new HaStageGetUserEQSwitch(this));
        startPollStageQueue();
    }

    public final void setUserEQSetting(boolean leftOnOff, int leftOverall, HashMap<Integer, Integer> leftBands, boolean rightOnOff, int rightOverall, HashMap<Integer, Integer> rightBands) {
        // The band gains are written before the switch that enables them.
        this.mStagesQueue.offer(new HaStageSetUserEQGain(this, leftOverall, leftBands, rightOverall, rightBands));
        this.mStagesQueue.offer(new HaStageSetUserEQSwitch(this, leftOnOff, rightOnOff));
        startPollStageQueue();
    }

    public final void getSpeakerRefTable() {
        this.mStagesQueue.offer(new HaStageGetSpeakerRefTable(this));
        startPollStageQueue();
    }

    public final void getPuretoneGenerator() {
        this.mStagesQueue.offer(new HaStageGetPuretoneGenerator(this));
        startPollStageQueue();
    }

    public final void setPuretoneGenerator(boolean e1, int base1, int base2, boolean e2, int base3, int base4) {
        this.mStagesQueue.offer(new HaStageSetPuretoneGenerator(this, e1, base1, base2, e2, base3, base4));
        startPollStageQueue();
    }

    public final void getMixModeSetting() {
        this.mStagesQueue.offer(new HaStageGetMixModeSetting(this));
        startPollStageQueue();
    }

    public final void setMixModeSetting(HaMixModeParameter a2dp, HaMixModeParameter sco, HaMixModeParameter vp) {
        this.mStagesQueue.offer(new HaStageSetMixModeSetting(this, a2dp, sco, vp));
        startPollStageQueue();
    }

    public final void getTuningModeStatus() {
        this.mStagesQueue.offer(new HaStageGetTuningModeStatus(this));
        startPollStageQueue();
    }

    public final void setTuningModeStatus(int device, int loopback) {
        this.mStagesQueue.offer(new HaStageSetTuningModeStatus(this, device, loopback));
        startPollStageQueue();
    }

    public final void getTestModeStatus() {
        this.mStagesQueue.offer(new HaStageGetTestModeStatus(this));
        startPollStageQueue();
    }

    public final void setTestModeStatus(int status) {
        this.mStagesQueue.offer(new HaStageSetTestModeStatus(this, status));
        startPollStageQueue();
    }

    public final void restoreHaSetting(int index) {
        this.mStagesQueue.offer(new HaStageRestoreSetting(this, index));
        startPollStageQueue();
    }

    public final void setMuteStatus(int channel, int mute) {
        this.mStagesQueue.offer(new HaStageSetMuteStatus(this, channel, mute));
        startPollStageQueue();
    }

    public final void getHowlingDetectionSetting() {
        this.mStagesQueue.offer(new HaStageGetHowlingDetectionSetting(this));
        startPollStageQueue();
    }

    public final void setHowlingDetectionSetting(boolean enable, int countThreshold) {
        this.mStagesQueue.offer(new HaStageSetHowlingDetectionSetting(this, enable, countThreshold));
        startPollStageQueue();
    }

    public final void getMpoAdjustmentSetting() {
        this.mStagesQueue.offer(new HaStageGetMpoAdjustmentSetting(this));
        startPollStageQueue();
    }

    public final void setMpoAdjustmentSetting(boolean enable, int countThreshold) {
        this.mStagesQueue.offer(new HaStageSetMpoAdjustmentSetting(this, enable, countThreshold));
        startPollStageQueue();
    }

    public final void getInearDetectionOnOff() {
        this.mStagesQueue.offer(new HaStageGetInearDetectionOnOff(this));
        startPollStageQueue();
    }

    public final void setInearDetectionOnOff(int onOff) {
        this.mStagesQueue.offer(new HaStageSetInearDetectionOnOff(this, onOff));
        startPollStageQueue();
    }

    public final void getMicControlChannel() {
        this.mStagesQueue.offer(new HaStageGetMicControlChannel(this));
        startPollStageQueue();
    }

    public final void setMicControlChannel(int channel) {
        this.mStagesQueue.offer(new HaStageSetMicControlChannel(this, channel));
        startPollStageQueue();
    }

    /**
     * Returns a two-element array, with the level from HaLevelGainCalculator in slot 0 and its
     * gains in slot 1. Callers cast each slot to its type.
     */
    public final Object[] calHaCompensationInfo(int[] dbBuf, int[] mic) {
        HaLevelGainCalculator hlcObj = new HaLevelGainCalculator(dbBuf, mic);
        Object[] compensationInfo = new Object[2];
        compensationInfo[0] = hlcObj.getLevel();
        compensationInfo[1] = hlcObj.getGains();
        return compensationInfo;
    }

    /**
     * Queues the whole compensation write as one sequence. With useRelay, the AvaDst query and the
     * relay audiogram come first. Then the audiogram, level index, EQ gains and EQ switch follow
     * in that order.
     */
    public final void saveHaCompensationInfo(boolean useRelay, HashMap<Integer, Integer> audiogram, HashMap<Integer, Integer> audiogramRelay, int leftLevelIndex, int rightLevelIndex, boolean leftUserEqOnOff, int leftUserEqOverall, HashMap<Integer, Integer> leftUserEqBands, boolean rightUserEqOnOff, int rightUserEqOverall, HashMap<Integer, Integer> rightUserEqBands) {
        if (useRelay) {
            this.mStagesQueue.offer(new HaStageGetAvaDst(this));
            this.mStagesQueue.offer(new HaStageSetAudiogramRelay(this, audiogramRelay));
        }
        this.mStagesQueue.offer(new HaStageSetAudiogram(this, audiogram));
        this.mStagesQueue.offer(new HaStageSetLevelIndex(this, leftLevelIndex, rightLevelIndex));
        this.mStagesQueue.offer(new HaStageSetUserEQGain(this, leftUserEqOverall, leftUserEqBands, rightUserEqOverall, rightUserEqBands));
        this.mStagesQueue.offer(new HaStageSetUserEQSwitch(this, leftUserEqOnOff, rightUserEqOnOff));
        startPollStageQueue();
    }

    /**
     * With useAvaDst, the AvaDst query and the relay audiogram read run before the local audiogram
     * read.
     */
    public final void getHaAudiogramInfo(boolean useAvaDst) {
        if (useAvaDst) {
            mStagesQueue.offer(new HaStageGetAvaDst(this));
            mStagesQueue.offer(new HaStageGetAudiogramRelay(this));
        }
        mStagesQueue.offer(new HaStageGetAudiogram(this));
        startPollStageQueue();
    }

    /**
     * Each double is truncated to int, so 1500.7 becomes 1500. The converters below tell
     * NativeHa.initial that these arrays hold 16 and 7 entries.
     */
    public final void setHaEQUtilsFreqs(double[] hearingTestFreqs, double[] coarseFreqs) {
        this.mHearingtestFreqs = new int[hearingTestFreqs.length];
        for (int i = 0; i < this.mHearingtestFreqs.length; i++) {
            this.mHearingtestFreqs[i] = (int) hearingTestFreqs[i];
        }
        this.mCoarseFreqs = new int[coarseFreqs.length];
        for (int i = 0; i < this.mCoarseFreqs.length; i++) {
            this.mCoarseFreqs[i] = (int) coarseFreqs[i];
        }
    }

    public final void getHearThroughMode() {
        this.mStagesQueue.offer(new HaStageGetHearThroughMode(this));
        startPollStageQueue();
    }

    public final void setHearThroughMode(int mode) {
        this.mStagesQueue.offer(new HaStageSetHearThroughMode(this, mode));
        startPollStageQueue();
    }

    public final void getVividPtAfcSetting() {
        this.mStagesQueue.offer(new HaStageGetVividPtAfcSetting(this));
        startPollStageQueue();
    }

    public final void setVividPtAfcSetting(int setting) {
        this.mStagesQueue.offer(new HaStageSetVividPtAfcSetting(this, setting));
        startPollStageQueue();
    }

    public final void getVividPtLdnrSetting() {
        this.mStagesQueue.offer(new HaStageGetVividPtLdnrSetting(this));
        startPollStageQueue();
    }

    public final void setVividPtLdnrSetting(int setting) {
        this.mStagesQueue.offer(new HaStageSetVividPtLdnrSetting(this, setting));
        startPollStageQueue();
    }

    public final void getHearingTestMode() {
        this.mStagesQueue.offer(new HaStageGetHearingTestModeOnOff(this));
        startPollStageQueue();
    }

    public final void setHearingTestMode(int onOff) {
        this.mStagesQueue.offer(new HaStageSetHearingTestModeOnOff(this, onOff));
        startPollStageQueue();
    }

    /**
     * Hands the frequencies and gains to the native code, which reports the table sizes through
     * one-element out arrays. It then fills level and band arrays of those sizes. It returns
     * {level, band}, or null if either native call fails.
     */
    public final int[][] calculateHlcWithFakePrescription(int[] fakeFreqs, double[] gainDevicesValues) {
        int[] numLevels = new int[1];
        int[] numBands = new int[1];
        boolean success = NativeHa.setHearingTestAudiogram(fakeFreqs, fakeFreqs.length, gainDevicesValues, numLevels, numBands);
        if (!success) {
            this.gLogger.e(TAG, "!!! setHearingTestAudiogram return null !!!, success=" + success);
            return null;
        }
        int[] level = new int[numLevels[0]];
        int[] band = new int[numBands[0]];
        boolean success1 = NativeHa.getHearingTestHLCTable(level, level.length, band, band.length);
        if (success1) {
            return new int[][]{level, band};
        }
        this.gLogger.e(TAG, "!!! getHearingTestHLCTable return null !!!, success=" + success1);
        return null;
    }

    /**
     * The native code fills a fixed 560-int buffer from the level and band tables. It returns null
     * when the conversion fails.
     */
    public final int[] transformHlcToNvKeyData(int[] level, int[] band) {
        int[] nvKeyData = new int[560];
        if (NativeHa.convertToSettingHLCTable(level, level.length, band, nvKeyData)) {
            return nvKeyData;
        }
        this.gLogger.e(TAG, "!!! transformHlcToNvKeyData return null !!!");
        return null;
    }

    /**
     * Turns 7 gain points into 50 points through native context 0. That context is initialized
     * with the coarse and hearing-test frequencies and the range -32 to 32, and destroyed after a
     * successful conversion.
     */
    public final HashMap<Integer, Integer> convertGain7to50(HashMap<Integer, Integer> gainMap) {
        TreeMap<Integer, Integer> treeMap = new TreeMap<>();
        // The TreeMap orders the entries by key. Values are therefore fed in ascending frequency
        // order, whatever the HashMap's order.
        treeMap.putAll(gainMap);
        if (!NativeHa.initial(0, this.mCoarseFreqs, 16, this.mHearingtestFreqs, 7, -32, 32)) {
            return null;
        }
        double[] buf7 = new double[7];
        int[] buf50 = new int[50];
        int idx = 0;
        // More than 7 entries overflow buf7 and throw ArrayIndexOutOfBoundsException. Fewer leave
        // the remaining slots at 0.
        for (Map.Entry entry : treeMap.entrySet()) {
            buf7[idx] = (double) ((Integer) entry.getValue()).intValue();
            idx++;
        }
        if (NativeHa.convertGain7to50(0, buf7, 7, buf50, 50) != 0) {
            return null;
        }
        NativeHa.destroy(0);
        HashMap<Integer, Integer> buf50Map = new HashMap<>();
        // Output keys step by 250, from 0 to 12250. For example, index 4 becomes key 1000.
        for (int i1 = 0; i1 < 50; i1++) {
            buf50Map.put(Integer.valueOf(i1 * 250), Integer.valueOf(buf50[i1]));
        }
        return buf50Map;
    }

    /**
     * Same steps as convertGain7to50, with a 16-entry input. More than 16 map entries throw
     * ArrayIndexOutOfBoundsException.
     */
    public final HashMap<Integer, Integer> convertGain16to50(HashMap<Integer, Integer> gainMap) {
        TreeMap<Integer, Integer> treeMap = new TreeMap<>();
        treeMap.putAll(gainMap);
        if (!NativeHa.initial(0, this.mCoarseFreqs, 16, this.mHearingtestFreqs, 7, -32, 32)) {
            return null;
        }
        double[] buf16 = new double[16];
        int[] buf50 = new int[50];
        int idx = 0;
        for (Map.Entry entry : treeMap.entrySet()) {
            buf16[idx] = (double) ((Integer) entry.getValue()).intValue();
            idx++;
        }
        if (NativeHa.convertGain16to50(0, buf16, 16, buf50, 50) != 0) {
            return null;
        }
        NativeHa.destroy(0);
        HashMap<Integer, Integer> buf50Map = new HashMap<>();
        for (int i1 = 0; i1 < 50; i1++) {
            buf50Map.put(Integer.valueOf(i1 * 250), Integer.valueOf(buf50[i1]));
        }
        return buf50Map;
    }

    /**
     * Reduces 50 gain points to 16 through native context 0, with the same initialization as the
     * other converters. It returns null on failure.
     */
    public final HashMap<Integer, Integer> convertGain50to16(HashMap<Integer, Integer> gainMap) {
        TreeMap<Integer, Integer> tMap = new TreeMap<>();
        tMap.putAll(gainMap);
        if (!NativeHa.initial(0, this.mCoarseFreqs, 16, this.mHearingtestFreqs, 7, -32, 32)) {
            return null;
        }
        int[] buf50 = new int[50];
        double[] buf = new double[16];
        int idx = 0;
        // Values enter in ascending key order. More than 50 entries throw
        // ArrayIndexOutOfBoundsException.
        for (Map.Entry entry : tMap.entrySet()) {
            buf50[idx] = ((Integer) entry.getValue()).intValue();
            idx++;
        }
        if (NativeHa.convertGain50to16(0, buf50, 50, buf, 16) != 0) {
            return null;
        }
        NativeHa.destroy(0);
        HashMap<Integer, Integer> buf16Map = new HashMap<>();
        for (int i1 = 0; i1 < 16; i1++) {
            // Results are keyed by the matching mCoarseFreqs entry. The int cast truncates toward
            // zero, so -3.7 becomes -3.
            buf16Map.put(Integer.valueOf(this.mCoarseFreqs[i1]), Integer.valueOf((int) buf[i1]));
        }
        return buf16Map;
    }

    // --- Host handlers (defined last) ---
    private HostDataListener mHostDataListener;
    /**
     * Both host callbacks are built in the constructors and registered under "LorvevelHaMgr".
     * destroy() removes them under that key.
     */
    private HostStateListener mHostStateListener;
}
