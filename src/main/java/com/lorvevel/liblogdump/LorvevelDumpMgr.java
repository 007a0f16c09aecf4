/*
 * Runs a device log-dump session as a queue of command stages: public methods build stage objects,
 * offer them to mStagesQueue and start the head through startPollStagetQueue, while exactly one
 * stage at a time is held in mCurrentStage awaiting its reply. Incoming packets reach the
 * HostDataListener, which routes streaming 0x5D events straight to the raw or 2-mic loggers and
 * hands other packets to the current stage. On a matched reply it stops the response timer,
 * notifies listeners and starts the next stage on the main looper. When the timer fires,
 * RspTimeoutTask retries or abandons the queue. Packet handling and timeout handling share
 * mUnfairFlowLocker, and both release the host scheduler under Key when the flow ends.
 */
package com.lorvevel.liblogdump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostDataListener;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblogdump.ancdump.StageAncDump;
import com.lorvevel.liblogdump.cpufilter.StageQueryCpuFilterInfo;
import com.lorvevel.liblogdump.cpufilter.StageSaveCpuFilter;
import com.lorvevel.liblogdump.cpufilter.StageSetCpuFilterInfo;
import com.lorvevel.liblogdump.minidump.StageGetBootReason;
import com.lorvevel.liblogdump.minidump.StageGetDumpAddress;
import com.lorvevel.liblogdump.minidump.StageQueryMinidumpStatus;
import com.lorvevel.liblogdump.minidump.StageQueryMinidumpStatus1562;
import com.lorvevel.liblogdump.minidump.StageSetMinidumpStatus;
import com.lorvevel.liblogdump.minidump.StageSetMinidumpStatus1562;
import com.lorvevel.liblogdump.offlinedump.DumpTypeEnum;
import com.lorvevel.liblogdump.offlinedump.StageGetDumpRegionInfo;
import com.lorvevel.liblogdump.offlinedump.StageGetExceptionLogAddress;
import com.lorvevel.liblogdump.offlinedump.StageGetOfflinelogOnOff;
import com.lorvevel.liblogdump.offlinedump.StageQueryDumpLogAddress;
import com.lorvevel.liblogdump.offlinedump.StageReset;
import com.lorvevel.liblogdump.offlinedump.StageReset1562;
import com.lorvevel.liblogdump.offlinedump.StageSetOfflinelogOnOff;
import com.lorvevel.liblogdump.offlinedump.StageSetUnixTimeStamp;
import com.lorvevel.liblogdump.offlinedump.StageTriggerLogDump;
import com.lorvevel.liblogdump.onlinedump.StageContinueQueryModuleInfo;
import com.lorvevel.liblogdump.onlinedump.StageGetBuildInfo;
import com.lorvevel.liblogdump.onlinedump.StageOnlineDump;
import com.lorvevel.liblogdump.onlinedump.StageQueryModuleInfo;
import com.lorvevel.liblogdump.onlinedump.StageSetModuleInfo;
import com.lorvevel.liblogdump.stage.ILorvevelDumpStage;
import com.lorvevel.liblogdump.stage.StageAssert;
import com.lorvevel.liblogdump.stage.StageReadPage;
import com.lorvevel.liblogdump.twomicdump.AirDumpLogger;
import com.lorvevel.liblogdump.twomicdump.StageTwoMicDump;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Queue;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class LorvevelDumpMgr {
    private static final String TAG = "LorvevelDumpMgr";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    public static final String Key = "LorvevelDump";

    AbstractHost mAbstractHost;
    /**
     * Pending stages in run order; the object also serves as the monitor that guards starting
     * stages and arming or cancelling the response timer.
     */
    protected Queue<ILorvevelDumpStage> mStagesQueue = new ConcurrentLinkedQueue<ILorvevelDumpStage>();
    /**
     * Stage whose reply is awaited; null means no flow is running, and startPollStagetQueue only
     * polls a new stage in that state.
     */
    private ILorvevelDumpStage mCurrentStage;

    /**
     * Default reply wait in milliseconds, restored after a stop-when-fail abort; mRspTimeout is
     * what each newly armed timer actually uses.
     */
    private int TIMEOUT_RACE_CMD_NOT_RSP = 3000;
    private int mRspTimeout = TIMEOUT_RACE_CMD_NOT_RSP;
    private Timer mTimerForRspTimeout; //response timeout

    private boolean mIsBusy = false;
    /**
     * When true, any failed stage with no retries left aborts the whole queue, as if every stage
     * had isStopWhenFail set.
     */
    private boolean mIsMgrStopWhenFail=false;
    public LorvevelDumpListenerMgr gLorvevelDumpListenerMgr;

    private byte[] systemConfig;

    private byte[] exceptionConfig;

    /**
     * Sink for raw packet bytes: streaming 0x5D events and successful 0x0403 replies are queued
     * here, and each start method that creates it replaces the previous instance.
     */
    public AirorhaLinkDbgLogRaw mLogDumpRaw;

    private AirDumpLogger m2MicLogger;

    private final int TIMEOUT_FLOW_LOCKER = 5000;
    private final int TIMEOUT_TIMER_LOCKER = 3000;

    /**
     * Serialises packet handling with RspTimeoutTask so that a reply and a timeout cannot advance
     * or clear the same stage at once.
     */
    ReentrantLock mUnfairFlowLocker = new ReentrantLock();
    ReentrantLock mUnfairTimerLocker = new ReentrantLock();
    String mBdAddr;

    public Context mCtx;
    private LinkParam mLinkParam;

    public final byte[] getSystemConfig() {
        return systemConfig;
    }

    public final void setSystemConfig(byte[] systemConfig) {
        this.systemConfig = systemConfig;
    }

    public final byte[] getExceptionConfig() {
        return exceptionConfig;
    }

    public final void setExceptionConfig(byte[] exceptionConfig) {
        this.exceptionConfig = exceptionConfig;
    }

    private HostDataListener mHostDataListener = new HostDataListener() {
        @Override
        public boolean onHostPacketReceived(byte[] data) {
            gLogger.d(TAG, "onHostPacketReceived: " + Converter.byte2HexStr(data));

            try {
                // First a barging tryLock, then up to TIMEOUT_FLOW_LOCKER (5000 ms) of waiting; if
                // the lock is still not held, the packet is dropped but reported as handled.
                if (!mUnfairFlowLocker.tryLock() && !mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                    return true;
                }

                boolean isRxDataHandled = false;
                // Header layout used here: byte 1 is the response type and bytes 4 and 5 form the
                // event ID; a packet shorter than 6 bytes throws, is logged by the outer catch,
                // and counts as handled.
                final int EVENT_ID = Converter.bytesToU16(data[5], data[4]);
                final byte RESP_TYPE = data[1];

                // 0x5D events are streamed log data and are consumed regardless of any stage; 0x5D
                // events not listed below fall through to stage matching.
                if (RESP_TYPE == (byte)0x5D) {

                    switch (EVENT_ID) {
                        case 0x0E0B: {
                            handle2MicResponse(data);
                            isRxDataHandled = true;
                            break;
                        }

                        case 0x0E0A:
                        case 0x0F10:
                        case 0x0F11:
                        case 0x0F40:
                        case 0x0F41:
                        case 0x1E09:{
                            mLogDumpRaw.addRawBytesToQueue(data);
                            isRxDataHandled = true;
                            break;
                        }
                    }

                    if (isRxDataHandled) return true;
                }

                // Returns false only from here on, when no stage is current or the packet is not
                // the one it expects, so the host can offer the packet to other listeners.
                if (mCurrentStage != null) {

                    if (mCurrentStage == null) {
                        return true;
                    } else {

                        //check is expected packet
                        if (mCurrentStage.isExpectedResp(EVENT_ID, RESP_TYPE, data)) {
                            //stop response timeout timer
                            stopRspTimer();

                            try {
                                mCurrentStage.handleResp(EVENT_ID, data, RESP_TYPE);
                            } catch (RuntimeException e) {
                                // An answer the stage cannot read (too short) fails it: its timer is stopped, nothing else would.
                                gLogger.e(e);
                                gLorvevelDumpListenerMgr.notifyRespError(mCurrentStage.getSimpleName(), "short response");
                            }
                            // The stage's own status decides success, even after handleResp threw
                            // above.
                            final boolean IS_FAIL_STAGE =
                                    mCurrentStage.isRespStatusSuccess() ? false : true;

                            //check is fail
                            if (!IS_FAIL_STAGE) {
                                gLogger.d(TAG, "is received.");

                                // A successful 0x0403 reply also carries log content, so its bytes
                                // go to the raw logger as well.
                                if (EVENT_ID == 0x0403) {
                                    mLogDumpRaw.addRawBytesToQueue(data);
                                }

                                gLorvevelDumpListenerMgr.notifyAppListenersSuccess(
                                        mCurrentStage.getSimpleName());
                            } else {
                                // A stage that retries stays current and re-sends itself; the flow
                                // does not advance.
                                boolean isRetrying = mCurrentStage.doRetry();
                                if (isRetrying) {
                                    return true;
                                }

                                // Abort path: the queue is emptied and the scheduler released
                                // before onStopped, so listeners that queue new work from the
                                // callback start from an idle manager.
                                if (mIsMgrStopWhenFail || mCurrentStage.isStopWhenFail()) {
                                    gLogger.d(TAG, "stop when fail");
                                    setRespTimeout(TIMEOUT_RACE_CMD_NOT_RSP); //set to default value
                                    String mLastStageSimpleName = mCurrentStage.getSimpleName();
                                    renewStageQueue();  //clean the queue

                                    mCurrentStage = null;
                                    mAbstractHost.unlockScheduler(LorvevelDumpMgr.Key);

                                    gLogger.d(TAG, "gLorvevelDumpListenerMgr.onStopped()");
                                    gLorvevelDumpListenerMgr.onStopped(mLastStageSimpleName);
                                    return true;
                                }
                            }

                            // A failed stage that is not stop-when-fail falls through to here too,
                            // so the flow continues with the next stage, with no success
                            // notification sent.
                            mCurrentStage = mStagesQueue.poll();
                            if (mCurrentStage != null) {
                                // The next stage is started on the main looper, not on the
                                // receiving thread that holds mUnfairFlowLocker. The runnable
                                // starts the stage polled here, only if it is still current.
                                final ILorvevelDumpStage nextStage = mCurrentStage;
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mCurrentStage == nextStage) {
                                            nextStage.start();
                                        }
                                    }
                                });
                            } else {
                                gLogger.d(TAG, "mCurrentStage == null");
                                // Queue drained: the host scheduler is released under Key so other
                                // traffic can proceed.
                                mAbstractHost.unlockScheduler(LorvevelDumpMgr.Key);
                            }

                            return true;
                        } else {
                            gLogger.d(TAG, "not the expected race ID or Type");
                        }
                    }
                }
            } catch (Exception e) {
                gLogger.e(e);
                return true;
            } finally {
                mUnfairFlowLocker.unlock();
            }

            return false;
        }

        @Override
        public void onHostScheduleTimeout(TxScheduler.ITxScheduledData mLastTxData) {
        }
    };

    /**
     * Runs on the Timer's own thread once mRspTimeout elapses without stopRspTimer being called;
     * it takes the same flow lock as packet handling.
     */
    class RspTimeoutTask extends TimerTask {
        public final void run() {
            Log.d(TAG, "RspTimeoutTask()");

            try {
                if (!mUnfairFlowLocker.tryLock() && !mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                    return;
                }
                // The timer has fired, so the reference is dropped; a later stopRspTimer then has
                // nothing to cancel.
                mTimerForRspTimeout = null;

                if (mCurrentStage == null) {
                    mCurrentStage = null;
                    mAbstractHost.unlockScheduler(Key);
                    return;
                }

                // The name is captured first because mCurrentStage is cleared before the timeout
                // notification is sent.
                String mCurrentStageSimpleName = mCurrentStage.getSimpleName();
                gLogger.d(TAG, mCurrentStageSimpleName + ": RspTimeoutTask");
                boolean isRetrying = mCurrentStage.doRetry();
                // With no retries left, the rest of the queue is discarded and the scheduler
                // released; a retrying stage keeps the flow alive and re-arms its own wait.
                if (!isRetrying) {
                    renewStageQueue();
                    mCurrentStage = null;
                    mAbstractHost.unlockScheduler(Key);
                    gLorvevelDumpListenerMgr.notifyResponseTimeout(mCurrentStageSimpleName);
                }
            } catch (Exception e) {
                gLogger.e(e);
            } finally {
                mUnfairFlowLocker.unlock();
            }

        }
    }

    /**
     * Turns a 2-mic packet into text lines of 16-bit samples. The payload, copied from offset 6,
     * is the length field in bytes 2 and 3 minus 2. On the first packet the samples-per-line count
     * is taken from whichever of 17, 18, 24 and 27 divides the payload length, the last match
     * winning; for example, 108 bytes is divisible by 18 and 27, so mLineCount becomes 27, and its
     * 54 samples give two lines. If none divides, mLineCount stays 0, no line is emitted, and
     * detection is tried again on the next packet.
     */
    private void handle2MicResponse(byte[] data) {
        int length = Converter.bytesToShort(data[3], data[2]) - 2;
        if (mLineCount == 0) {
            if (length % 17 == 0) {
                mLineCount = 17;
            }
            if (length % 18 == 0) {
                mLineCount = 18;
            }
            if (length % 24 == 0) {
                mLineCount = 24;
            }
            if (length % 27 == 0) {
                mLineCount = 27;
            }
        }

        byte[] A_mic = new byte[length];
        System.arraycopy(data, 6, A_mic, 0, A_mic.length);
        int lineLength = 0;
        for (int i = 0; i < length; i += 2) {
            short sample = Converter.bytesToShort(A_mic[i + 1], A_mic[i]);
            lineLength++;
            mSb.append(sample);
            mSb.append(' ');

            // Samples left over at the end of a packet stay in mSb and complete their line with
            // the next packet, because lineLength restarts at 0 for each packet but mSb is only
            // cleared after a full line.
            if (lineLength == mLineCount) {

                LogEvent mLogEvent = new LogEvent();
                mLogEvent.logType = (byte) 0x02;
                mLogEvent.logStr = mSb.toString().trim() + "\n";
                gLorvevelDumpListenerMgr.notifyUpdateLog(mLogEvent.logStr);

                m2MicLogger.addEventToQueue(mLogEvent);
                lineLength = 0;
                mSb.setLength(0);
            }
        }
    }

    /**
     * Text of the 2-mic line being built, and the samples per line, which is fixed after the first
     * packet that sets it and never reset afterwards.
     */
    private StringBuilder mSb = new StringBuilder();
    private int mLineCount = 0;

    private HostStateListener mHostStateListener = new HostStateListener() {

        @Override
        public void onHostConnected() {
            // Locks the same monitor as startPollStagetQueue, so a reconnect cannot restart a
            // stage while another is being polled; the current stage's command is sent again on
            // the new link.
            synchronized (mStagesQueue) {

                if (mCurrentStage != null) {
                    mCurrentStage.start();
                }
            }
        }

        @Override
        public void onHostInitialized() {
            // Every newly initialised host is switched to the H4 transport.
            mAbstractHost.changeTransport(AbstractTransport.Type.H4);
        }

        @Override
        public void onHostDisconnected() {
            gLogger.d(TAG, "onHostDisconnected reopen flag: " + mAbstractHost.getReopenFlag());
            if (mCurrentStage == null) {
                return;
            }

            // Only a current stage whose response type is 0x5C is cancelled on disconnect and may
            // trigger a reopen; other stages stay current and are restarted by onHostConnected.
            if (mCurrentStage.getRespType() == 0x5C) {
                cancelCurrentStage();
                if (mAbstractHost.getReopenFlag()) {
                    mAbstractHost.reopen();
                }
            }
            gLorvevelDumpListenerMgr.notifyUpdateLogCount();
        }

        @Override
        public void onHostWaitingConnectable() {

        }

        @Override
        public void onHostError(int error_code) {

        }
    };

    /**
     * Both constructors register the state and data listeners under TAG; destroy removes them by
     * that key. This one also adds the given listener under TAG.
     */
    public LorvevelDumpMgr(String BdAddr, AbstractHost host, LorvevelDumpListener listeners, LinkParam linkParam, Context con) {
        this.mBdAddr = BdAddr;
        gLorvevelDumpListenerMgr = new LorvevelDumpListenerMgr();
        gLorvevelDumpListenerMgr.addListener(TAG, listeners);

        mAbstractHost = host;
        mAbstractHost.addHostStateListener(TAG, mHostStateListener);
        mAbstractHost.addHostDataListener(TAG, mHostDataListener);

        this.mCtx = con;
        mLinkParam = linkParam;
    }

    public LorvevelDumpMgr(String BdAddr, AbstractHost host, LinkParam linkParam, Context con) {
        this.mBdAddr = BdAddr;
        gLorvevelDumpListenerMgr = new LorvevelDumpListenerMgr();

        mAbstractHost = host;
        mAbstractHost.addHostStateListener(TAG, mHostStateListener);
        mAbstractHost.addHostDataListener(TAG, mHostDataListener);

        this.mCtx = con;
        mLinkParam = linkParam;
    }

    public final LinkParam getLinkParam() {
        return mLinkParam;
    }

    public final void destroy() {
        gLogger.d(TAG, "destroy()");

        mAbstractHost.removeHostStateListener(TAG);
        mAbstractHost.removeHostDataListener(TAG);

        gLorvevelDumpListenerMgr.removeAllListener();
    }

    public final void addListener(String src, LorvevelDumpListener listener) {
        gLorvevelDumpListenerMgr.addListener(src, listener);
    }

    public final void removeListener(String src) {
        gLorvevelDumpListenerMgr.removeListener(src);
    }

    /**
     * The timer is armed before sending, so a fast reply's stopRspTimer finds it; a packet that
     * needs no reply gets no timer.
     */
    public final boolean sendCommand(RacePacket packet) {
        if (packet.isNeedResp()) {
            startRspTimer();
        }
        return mAbstractHost.send(packet.getRaw());
    }

    /**
     * Clears only waiting stages; a stage already in mCurrentStage keeps running.
     */
    public final synchronized void renewStageQueue() {
        if (mStagesQueue != null) {
            mStagesQueue.clear();
        }
    }

    public final AbstractHost getHost() {
        return mAbstractHost;
    }

    /**
     * Does nothing while a stage is current: stages offered then wait and are started by the
     * packet handler once the current one finishes. Callers offer a stage first, because the head
     * is started right after it is polled.
     */
    public final synchronized void startPollStagetQueue() {
        synchronized (mStagesQueue) {
            if (mCurrentStage == null) {
                mCurrentStage = mStagesQueue.poll();
                mCurrentStage.start();
            }
        }
    }

    public final boolean isBusy() {
        return mIsBusy;
    }

    /**
     * Opens a fresh 2-mic log file named with a local timestamp such as
     * 2MicDump_20240101_093000.log, then replaces any queued work with a single start command
     * (payload[0] = 1).
     */
    public final void startAirDump() {
        m2MicLogger = new AirDumpLogger();

        String timeStamp = (new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)).format(Calendar.getInstance().getTime());
        m2MicLogger.startLogger("2MicDump", "2MicDump_" + timeStamp + ".log");

        this.renewStageQueue();

        StageTwoMicDump mStageTwoMicDump = new StageTwoMicDump(this);
        mStageTwoMicDump.payload[0] = 1;
        mStagesQueue.offer(mStageTwoMicDump);
        startPollStagetQueue();
    }

    public final void stopAirDump() {
        renewStageQueue();

        StageTwoMicDump mStageTwoMicDump = new StageTwoMicDump(this);
        mStageTwoMicDump.payload[0] = 0;
        mStagesQueue.offer(mStageTwoMicDump);

        // The stop command (payload[0] = 0) is started before the response timer is cancelled and
        // the 2-mic logger is stopped, so no timeout handling follows and later sample packets are
        // no longer written.
        startPollStagetQueue();

        stopRspTimer();
        m2MicLogger.stop();
    }

    /**
     * The raw logger is created and started before the command is sent, so the first 0x5D ANC
     * packets already have a sink.
     */
    public final void startAncDump(byte option) {
        this.mLogDumpRaw = new AirorhaLinkDbgLogRaw(this, "AncDump", "anc_dump");
        this.mLogDumpRaw.changeParser(this.mCtx, AbstractLogParser.Type.AncDump);
        this.mLogDumpRaw.startLogger();
        this.renewStageQueue();
        StageAncDump mStageAncDump = new StageAncDump(this);
        mStageAncDump.payload[0] = 0x0A;
        mStageAncDump.payload[1] = 1;
        mStageAncDump.payload[2] = option;
        mStagesQueue.offer(mStageAncDump);
        this.startPollStagetQueue();
    }

    public final void stopAncDump(byte option) {
        this.renewStageQueue();
        StageAncDump mStageAncDump = new StageAncDump(this);
        mStageAncDump.payload[0] = 0x0A;
        mStageAncDump.payload[1] = 0;
        mStageAncDump.payload[2] = option;
        mStagesQueue.offer(mStageAncDump);
        this.startPollStagetQueue();
        // The ANC logger is stopped right after the stop command is started, without waiting for
        // its reply.
        this.mLogDumpRaw.stop();
    }

    public final void makeAssert() {
        renewStageQueue();
        StageAssert mStageAssert = new StageAssert(this);
        mStagesQueue.offer(mStageAssert);
        startPollStagetQueue();
    }

    /**
     * Appends without clearing the queue, so the query runs after any stages already waiting.
     */
    public final void getReason() {
        StageGetBootReason mStageGetBootReason = new StageGetBootReason(this);
        mStagesQueue.offer(mStageGetBootReason);
        startPollStagetQueue();
    }

    public final void triggerLogDump() {
        renewStageQueue();
        StageTriggerLogDump mStageTriggerLogDump = new StageTriggerLogDump(this);
        mStagesQueue.offer(mStageTriggerLogDump);
        startPollStagetQueue();
    }

    public final void getMimiDumpAddress() {
        StageGetDumpAddress mStageGetDslpAddress = new StageGetDumpAddress(this);
        mStagesQueue.offer(mStageGetDslpAddress);
        startPollStagetQueue();
    }

    public final void renameLogFile(String logName, String logAddReName) {
        mLogDumpRaw.renameLogFileByLogHeader(logName, logAddReName);
    }

    public final String getNewLogFileName() {
        return mLogDumpRaw.getNewLogFileName();
    }

    /**
     * Reads whole 256-byte pages only: for addressSize 1000, count is 3 and the last 232 bytes are
     * not read; a size under 256 returns with nothing queued. When isContinue is false, the
     * existing mLogDumpRaw keeps receiving the pages.
     */
    public final void startDump(int addressStart, int addressSize, String logName, String logDir, boolean isContinue) {
        int count = addressSize / 256;
        if (count == 0) {
            return;
        }

        if (isContinue) {
            mLogDumpRaw = new AirorhaLinkDbgLogRaw(this, logDir, logName);
            mLogDumpRaw.changeParser(mCtx, AbstractLogParser.Type.Mimidump);
            mLogDumpRaw.startLogger();
        }

        readPage(addressStart, count);
    }

    /**
     * Replaces the queue with one single-page read stage per page, stepping the address by 256;
     * for example, addressStart 0x1000 with count 3 queues reads at 0x1000, 0x1100 and 0x1200.
     */
    public final void readPage(int addressStart, int count) {
        renewStageQueue();

        for(int i = 0; i < count; ++i) {
            StageReadPage mStageReadPage = new StageReadPage(this);
            // payload[2..5] carry the address bytes in the order Converter.intToByteArray returns
            // them.
            byte[] mAddress = Converter.intToByteArray(addressStart);
            mStageReadPage.payload[0] = 0;

            //size = 1 page
            mStageReadPage.payload[1] = 1;
            mStageReadPage.payload[2] = mAddress[0];
            mStageReadPage.payload[3] = mAddress[1];
            mStageReadPage.payload[4] = mAddress[2];
            mStageReadPage.payload[5] = mAddress[3];
            mStagesQueue.offer(mStageReadPage);
            addressStart += 256;
        }

        startPollStagetQueue();
    }

    public final void stopDump() {
        if (mLogDumpRaw != null) {
            mLogDumpRaw.stop();
            mLogDumpRaw = null;
        }
    }

    public final void setModuleInfo(byte cpuId, int moduleId, byte logLevel, byte option) {
        // moduleId is narrowed to a byte, keeping only its low 8 bits: 300 (0x12C) is sent as 44
        // (0x2C).
        StageSetModuleInfo mStageSetModuleInfo = new StageSetModuleInfo(this, cpuId, (byte)moduleId, logLevel, option);
        mStagesQueue.offer(mStageSetModuleInfo);
        startPollStagetQueue();
    }

    public final void getBuildInfo(String name) {
        StageGetBuildInfo mStageGetBuildInfo = new StageGetBuildInfo(this, name);
        mStagesQueue.offer(mStageGetBuildInfo);
        startPollStagetQueue();
    }

    public final void queryModuleInfo() {
        renewStageQueue();
        StageQueryModuleInfo mStageQueryModuleInfo = new StageQueryModuleInfo(this);
        mStagesQueue.offer(mStageQueryModuleInfo);
        startPollStagetQueue();
    }

    /**
     * Only enqueues: the stage runs after the current stage completes, or at the next
     * startPollStagetQueue if nothing is running.
     */
    public final void queryModuleInfoContinue() {
        StageContinueQueryModuleInfo mStageContinueQueryModuleInfo = new StageContinueQueryModuleInfo(this);
        mStagesQueue.offer(mStageContinueQueryModuleInfo);
    }

    public final void queryCpuFilterInfo(byte cpuId) {
        StageQueryCpuFilterInfo mStageQueryCpuFilterInfo = new StageQueryCpuFilterInfo(this, cpuId);
        mStagesQueue.offer(mStageQueryCpuFilterInfo);
        startPollStagetQueue();
    }

    public final void setCpuFilterInfo(byte cpuId, byte filterType, byte value) {
        StageSetCpuFilterInfo mStageSetCpuFilterInfo = new StageSetCpuFilterInfo(this, cpuId, filterType, value);
        mStagesQueue.offer(mStageSetCpuFilterInfo);
        startPollStagetQueue();
    }

    public final void saveCpuFilter() {
        StageSaveCpuFilter mStageSaveCpuFilter = new StageSaveCpuFilter(this);
        mStagesQueue.offer(mStageSaveCpuFilter);
        startPollStagetQueue();
    }

    public final void queryOfflinelogStatus() {
        StageGetOfflinelogOnOff mStageGetOfflinelogOnOff = new StageGetOfflinelogOnOff(this);
        mStagesQueue.offer(mStageGetOfflinelogOnOff);
        startPollStagetQueue();
    }

    public final void setOfflinelogStatus(byte status) {
        StageSetOfflinelogOnOff mStageSetOfflinelogOnOff = new StageSetOfflinelogOnOff(this, status);
        mStagesQueue.offer(mStageSetOfflinelogOnOff);
        startPollStagetQueue();
    }

    public final void queryMinidumpStatus1562() {
        StageQueryMinidumpStatus1562 mStageQueryMinidumpStatus1562 = new StageQueryMinidumpStatus1562(this);
        mStagesQueue.offer(mStageQueryMinidumpStatus1562);
        startPollStagetQueue();
    }

    public final void queryMinidumpStatus() {
        StageQueryMinidumpStatus mStageQueryMinidumpStatus = new StageQueryMinidumpStatus(this);
        mStagesQueue.offer(mStageQueryMinidumpStatus);
        startPollStagetQueue();
    }

    public final void setMinidumpStatus1562(byte status) {
        StageSetMinidumpStatus1562 mStageSetMinidumpStatus1562 = new StageSetMinidumpStatus1562(this, status);
        mStagesQueue.offer(mStageSetMinidumpStatus1562);
        // The reset stage runs only after the set stage completes, or fails without stopping the
        // flow.
        mStagesQueue.offer(new StageReset1562(this));
        startPollStagetQueue();
    }

    public final void setMinidumpStatus(byte status) {
        StageSetMinidumpStatus mStageSetMinidumpStatus = new StageSetMinidumpStatus(this, status);
        mStagesQueue.offer(mStageSetMinidumpStatus);
        mStagesQueue.offer(new StageReset(this));
        startPollStagetQueue();
    }

    /**
     * Appends without clearing the queue and marks the manager busy as soon as the stage is
     * started, before any reply arrives.
     */
    public final void startOnlineDump() {
        StageOnlineDump mStageOnlineDump = new StageOnlineDump(this);
        mStageOnlineDump.payload[0] = 1;
        mStagesQueue.offer(mStageOnlineDump);
        startPollStagetQueue();
        mIsBusy = true;
    }

    /**
     * Discards waiting stages so the stop command runs next, and clears the busy flag at once.
     */
    public final void stopOnlineDump() {
        renewStageQueue();
        StageOnlineDump mStageOnlineDump = new StageOnlineDump(this);
        mStageOnlineDump.payload[0] = 0;
        mStagesQueue.offer(mStageOnlineDump);

        startPollStagetQueue();
        mIsBusy = false;
    }

    public final void startOnlineLogger(String logName, String logDir) {
        mLogDumpRaw = new AirorhaLinkDbgLogRaw(this, logDir, logName);
        this.mLogDumpRaw.changeParser(mCtx, AbstractLogParser.Type.Onlinedump);
        mLogDumpRaw.startLogger();
    }

    /**
     * Unlike stopDump, the logger reference is kept after it is stopped and cancelled.
     */
    public final void stopOnlineLogger() {
        if (mLogDumpRaw != null) {
            mLogDumpRaw.stop();
            mLogDumpRaw.cancel();
        }
    }

    public final void getExceptionLogAddress() {
        StageGetExceptionLogAddress mStageGetExceptionLogAddress = new StageGetExceptionLogAddress(this);
        mStagesQueue.offer(mStageGetExceptionLogAddress);
        startPollStagetQueue();
    }

    public final void queryDumpLogAddress(DumpTypeEnum dumpTypeEnum, int index) {
        StageQueryDumpLogAddress mStageQueryDumpLogAddress = new StageQueryDumpLogAddress(this, dumpTypeEnum, index);
        mStagesQueue.offer(mStageQueryDumpLogAddress);
        startPollStagetQueue();
    }

    public final void queryDumpRegion(DumpTypeEnum logTypeEnum) {
        StageGetDumpRegionInfo mStageGetDumpRegionInfo = new StageGetDumpRegionInfo(this, logTypeEnum);
        mStagesQueue.offer(mStageGetDumpRegionInfo);
        startPollStagetQueue();
    }

    public final void setUnixTimeStamp() {
        TimeZone sysTimeZone = TimeZone.getDefault();
        gLogger.d(TAG, "setUnixTimeStamp: " + "sysTimeZone" + sysTimeZone);

        // Seconds since the epoch shifted by the zone's raw offset, which leaves out daylight
        // saving; for UTC+8 the offset adds 28800 s. The sum is truncated to an int before it is
        // split into bytes.
        long temp = (System.currentTimeMillis() / 1000) + (sysTimeZone.getRawOffset() / 1000);
        byte[] timeStamp = Converter.intToByteArray((int) temp);

        StageSetUnixTimeStamp mStageSetUnixTimeStamp = new StageSetUnixTimeStamp(this, timeStamp);
        mStagesQueue.offer(mStageSetUnixTimeStamp);
        startPollStagetQueue();
    }

    /**
     * Requires a current stage. It stops the stage and empties the queue, leaving the manager idle
     * for the next startPollStagetQueue.
     */
    public final void cancelCurrentStage() {
        mCurrentStage.stop();
        mStagesQueue.clear();
        mCurrentStage = null;
    }

    public final void setMgrStopWhenFail(boolean isStopWhenFail) {
        mIsMgrStopWhenFail = isStopWhenFail;
    }

    /**
     * Takes effect for the next startRspTimer; a timer already running keeps its delay.
     */
    public final void setRespTimeout(int timeout) {
        mRspTimeout = timeout;
    }

    /**
     * Called from the packet handler on every matched reply.
     */
    private void stopRspTimer() {
        synchronized (mStagesQueue) {
            if (mTimerForRspTimeout != null) {
                mTimerForRspTimeout.cancel();
                mTimerForRspTimeout = null;
            }
        }
    }

    /**
     * Any pending timer is cancelled first, so at most one timeout is outstanding. The delay is
     * mRspTimeout, as set by setRespTimeout.
     */
    public final void startRspTimer() {
        synchronized (mStagesQueue) {
            stopRspTimer();
            mTimerForRspTimeout = new Timer();
            mTimerForRspTimeout.schedule(new RspTimeoutTask(), mRspTimeout);
        }
    }
}
