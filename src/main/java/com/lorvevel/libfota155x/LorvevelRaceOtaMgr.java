/*
 * Runs the 155x FOTA as a chain of RACE stages on one StageQueue: each public step queues stages,
 * mostly small query stages whose answers feed callbacks, then starts the queue. The host data
 * listener passes each packet to checkRspForNotifyApp and then to the queue. The host state
 * listener stops the timers and ends the run on an unexpected drop. Answer callbacks write the
 * FOTA states, the battery verdict and the role-switch result, which the hooks and the queue's
 * failure handler read. The empty hooks decide what follows a state read.
 */
package com.lorvevel.libfota155x;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libbase.stage.RaceStage;
import com.lorvevel.libbase.stage.StageQueue;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;
import com.lorvevel.libfota155x.stage.ILorvevelFotaStage;
import com.lorvevel.libfota155x.stage.common.FotaStage_00_Cancel;
import com.lorvevel.libfota155x.stage.common.FotaStage_00_CheckIntegrity;
import com.lorvevel.libfota155x.stage.common.FotaStage_00_GetAgentClientVersion;
import com.lorvevel.libfota155x.stage.common.FotaStage_00_GetModelName;
import com.lorvevel.libfota155x.stage.common.FotaStage_00_TwsActiveFotaPreparation;
import com.lorvevel.libfota155x.stage.common.FotaStage_00_TwsPing;
import com.lorvevel.libfota155x.stage.forSingle.FotaStage_14_ErasePartition;
import com.lorvevel.libfota155x.stage.forSingle.FotaStage_15_WriteFlash;
import com.lorvevel.libfota155x.stage.forTws.FotaStage_24_TwsErasePartition;
import com.lorvevel.libfota155x.stage.forTws.FotaStage_25_TwsWriteFlash;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostDataListener;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TimerTask;

/**
 * FOTA engine of the 155x chip. It reads the versions, model name, battery and side, then the
 * FOTA state (0x1C02 [role], 0x5D [8..9]=state: 0xFFFF idle, 529 single image ready, 785 TWS
 * image ready) and hands it to handleQueriedStates. A transfer erases and writes the image
 * (the partner's through the agent for TWS), checks it and reads the state again. Commit is
 * 0x1C06; the state is read again afterwards, as after the reboot. While an image waits for its
 * commit, a ping (0x1C1B) keeps the link busy every few seconds.
 */
public class LorvevelRaceOtaMgr {
    /**
     * Delay before the first ping and the gap between later ones.
     */
    static final int PING_PERIOD_MS = 3000;

    /** Settings of a single or TWS FOTA. */
    public static class FotaSettings {
        /**
         * Minimum agent battery level the info query's battery check accepts.
         */
        public int batteryThreshold;
        public int programInterval;
    }

    protected final String TAG;
    protected final LorvevelLogger gLogger = LorvevelLogger.getInstance();
    public final LorvevelFotaListenerMgr gLorvevelFotaListenerMgr = new LorvevelFotaListenerMgr();
    protected final LorvevelLinker mLorvevelLinker;
    protected AbstractHost mAbstractHost;
    /**
     * Host the listeners are attached to; it keeps hostUp() from registering them twice on the
     * same host.
     */
    private AbstractHost mListenedHost;
    protected String mBdAddr;
    protected boolean mIsTws;
    protected boolean mIsBusy;
    protected int mBatteryThrd;
    protected int mCounterForRHO;
    protected boolean mIsDoingRoleSwitch;
    protected boolean mIsRoleSwitchComplete;
    protected boolean mIsDoingCommit;
    protected boolean mIsCancledDuringRoleSwitch;
    /**
     * Set false only by a failed battery check; onStageFailed reads it to skip the DEVICE_FAIL
     * report, because low battery has already been reported.
     */
    protected boolean mIsFlashOperationAllowed = true;
    /**
     * Holds 0xFFFF until a state answer arrives, and again whenever an answer is too short to
     * carry a state.
     */
    protected int mAgentFotaState = 0xFFFF;
    protected int mPartnerFotaState = 0xFFFF;
    /**
     * Copy of the agent state from the latest read.
     */
    protected int mHistoryState = 0xFFFF;
    protected AgentPartnerEnum mProgressRoleIndex = AgentPartnerEnum.AGENT;
    protected final FotaSettings mFotaSingleSettings = new FotaSettings();
    protected final FotaSettings mFotaDualSettings = new FotaSettings();
    /**
     * The manager's only stage queue; its timer also runs the ping and every response timeout.
     */
    private final StageQueue<ILorvevelFotaStage> mStages = new StageQueue<ILorvevelFotaStage>("LorvevelRaceOtaMgr") {
        @Override
        protected void onStageFailed(ILorvevelFotaStage stage) {
            // A failed battery check ends the run quietly here, since its callback already sent
            // notifyBatterLevelLow; any other failed stage becomes DEVICE_FAIL. Example: threshold
            // 30 and level 25 make the check return false, so the queue is cleared, the scheduler
            // unlocked, and no error callback is sent.
            boolean battery = !mIsFlashOperationAllowed;
            renewStageQueue();
            unlock();
            if (!battery) gLorvevelFotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.DEVICE_FAIL);
        }

        @Override
        protected void onTimeout() {
            // Runs on the queue's timer thread.
            fail(FotaErrorEnum.TIMEOUT);
        }

        @Override
        protected void onIdle() {
            // Nothing is left queued, so the host scheduler lock is released.
            unlock();
        }

        @Override
        protected boolean isStageDone(ILorvevelFotaStage stage) {
            // A stage moves on only once it reports itself complete; otherwise onPacket waits or
            // fails it.
            return stage.isCompleted();
        }
    };
    private TimerTask mPing;
    private boolean mLongPacketMode;
    private boolean mSingleActivePreparation;
    private boolean mTwsActivePreparation;
    private int mLongPacketCmdCount;
    private int mLongPacketCmdDelay;
    /**
     * These start as empty arrays, so versionText() has bytes to decode before a setter runs.
     */
    private byte[] mAgentVersion = new byte[0];
    private byte[] mClientVersion = new byte[0];
    private byte[] mPhoneBleAddress;

    public LorvevelRaceOtaMgr(String tag, LorvevelLinker linker) {
        TAG = tag;
        mLorvevelLinker = linker;
    }

    public final void addListener(String tag, LorvevelFotaListener listener) { gLorvevelFotaListenerMgr.addListener(tag, listener); }
    public final void removeListener(String tag) { gLorvevelFotaListenerMgr.removeListener(tag); }
    public final AbstractHost getHost() { return mAbstractHost; }
    public final byte getFotaStorageType() { return 0; }
    public final void setAgentVersion(byte[] v) { mAgentVersion = v; }
    public final void setClientVersion(byte[] v) { mClientVersion = v; }
    public final void setSmartPhoneBleInfo(byte[] address, byte addressType) { mPhoneBleAddress = address; }
    public final void enableLongPacketMode(boolean on) { mLongPacketMode = on; }
    public final void setLongPacketCmdCount(int count) { mLongPacketCmdCount = count; }
    public final void setLongPacketCmdDelay(int ms) { mLongPacketCmdDelay = ms; }
    public final void enableSingleActiveFotaPreparation(boolean on) { mSingleActivePreparation = on; }
    public final void enableTwsActiveFotaPreparation(boolean on) { mTwsActivePreparation = on; }

    /** Reads the FOTA state after the link is up; the app's manager decides what to do with it. */
    protected void queryAfterConnected() {
    }

    /**
     * Called from the agent-state answer of a non-TWS read, after mAgentFotaState and
     * mHistoryState are set; it does nothing here.
     */
    protected void handleQueriedStates() {
    }

    /**
     * Called from the agent-state answer of a TWS read, after both partner and agent states are
     * set; it does nothing here.
     */
    protected void handleTwsQueriedStates() {
    }

    /**
     * Reached through notifyStageProgress with progress 0 and the count of commands left as
     * dataLen; it does nothing here.
     */
    protected void notifyAppListenerProgress(AgentPartnerEnum role, ILorvevelFotaStage stage, int progress, int dataLen) {
    }

    /**
     * Receives every packet of at least 7 bytes before the stage queue does, with packet[1] as
     * type and 6 as statusIndex; it does nothing here.
     */
    protected void checkRspForNotifyApp(byte[] rspData, int type, int raceId, int statusIndex) {
    }

    /** Called by the erase and write stages after each answer. */
    public final void notifyStageProgress(ILorvevelFotaStage stage, int remaining) {
        // The TWS erase and write stages carry the partner's image, so their progress is reported
        // under PARTNER.
        boolean partner = stage instanceof FotaStage_24_TwsErasePartition || stage instanceof FotaStage_25_TwsWriteFlash;
        notifyAppListenerProgress(partner ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT, stage, 0, remaining);
    }

    public final void renewStageQueue() {
        // Stops the running stage and drops everything queued; the next run() starts whatever is
        // added afterwards.
        mStages.clear();
    }

    private void add(ILorvevelFotaStage stage) {
        mStages.add(stage);
    }

    private void unlock() {
        // Releases the host scheduler lock held under FotaStage.LOCKER_KEY; it is used on idle,
        // failure and timeout.
        if (mAbstractHost != null) mAbstractHost.unlockScheduler(FotaStage.LOCKER_KEY);
    }

    /** One question whose answer (0x5D) goes to a callback; false from it stops the FOTA. */
    private void query(String name, int raceId, byte type, byte[] payload, Answer answer) {
        add(new QueryStage(this, name, raceId, type, payload, answer));
    }

    interface Answer {
        boolean onAnswer(byte status, byte[] data);
    }

    /**
     * A one-command stage that sends the payload under raceId, takes an answer of the given type,
     * and hands its status and data to the Answer.
     */
    static final class QueryStage extends FotaStage {
        private final Answer mAnswer;

        QueryStage(LorvevelRaceOtaMgr mgr, String name, int raceId, byte type, byte[] payload, Answer answer) {
            super(mgr);
            TAG = name;
            // Every query reports GetState as its step, whatever it asks.
            mFotaStageIndex = FotaStageEnum.GetState;
            mAnswer = answer;
            simpleCommand(raceId, payload, 6, false);
            // Replaces the TYPE_INDICATION default set by FotaStage, for example with 0x5B for the
            // agent-channel query.
            mRaceRespType = type;
        }

        @Override
        protected void onResp(byte status, byte[] data) {
            // A refusal marks the stage as errored, which onPacket turns into onStageFailed.
            if (!mAnswer.onAnswer(status, data)) mIsErrorOccurred = true;
        }
    }

    /** Listens to the link's host, whether start() opened it (mAbstractHost set) or found it open. */
    private void hostUp() {
        // A host the linker already has open is adopted when start() did not set one.
        if (mAbstractHost == null) mAbstractHost = mLorvevelLinker.getHost(mBdAddr);
        if (mAbstractHost != null && mAbstractHost != mListenedHost) {
            mListenedHost = mAbstractHost;
            mAbstractHost.addHostStateListener(TAG, mHostStateListener);
            mAbstractHost.addHostDataListener(TAG, mHostDataListener);
        }
    }

    private void readStates() {
        // Queued before the agent read, so both states are known when the agent callback runs the
        // hook.
        if (mIsTws) query("00_GetPartnerState", 0x1C02, (byte) 0x5D, new byte[]{AgentPartnerEnum.PARTNER.getId()}, (st, d) -> {
            // An answer with fewer than 4 data bytes counts as idle (0xFFFF).
            mPartnerFotaState = d.length > 3 ? Converter.bytesToU16(d[3], d[2]) : 0xFFFF;
            return true;
        });
        query("00_GetAgentState", 0x1C02, (byte) 0x5D, new byte[]{AgentPartnerEnum.AGENT.getId()}, (st, d) -> {
            mAgentFotaState = d.length > 3 ? Converter.bytesToU16(d[3], d[2]) : 0xFFFF;
            mHistoryState = mAgentFotaState;
            // Both state callbacks return true, so a state read never stops the run.
            if (mIsTws) handleTwsQueriedStates();
            else handleQueriedStates();
            return true;
        });
    }

    private void queryInfo(boolean tws) {
        hostUp();
        // Reset before the battery check is queued; only that check's answer can clear it again.
        mIsFlashOperationAllowed = true;
        add(new FotaStage_00_GetAgentClientVersion(this, AgentPartnerEnum.AGENT.getId()));
        if (tws) add(new FotaStage_00_GetAgentClientVersion(this, AgentPartnerEnum.PARTNER.getId()));
        add(new FotaStage_00_GetModelName(this));
        // Queued ahead of the channel and state reads; a low battery clears the queue, so those
        // reads never run.
        checkBattery((tws ? mFotaDualSettings : mFotaSingleSettings).batteryThreshold);
        query("00_GetAgentChannel", 0x2C83, (byte) 0x5B, new byte[]{0x21, 0}, (st, d) -> {
            gLorvevelFotaListenerMgr.all().onAgentChannelReceived(d.length > 3 && d[3] == 1);
            return true;
        });
        readStates();
        run();
    }

    protected final void querySingleFotaInfo() { queryInfo(false); }
    protected final void queryDualFotaInfo() { queryInfo(true); }

    private static byte[] read(String path) {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            // The start methods turn null into an EXCEPTION report.
            return null;
        }
    }

    protected final void startSingleFota(String path, FotaSettings settings) {
        startSingleFota(read(path), settings);
    }

    protected final void startSingleFota(byte[] image, FotaSettings settings) {
        if (image == null) {
            gLorvevelFotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.EXCEPTION);
            return;
        }
        // Erase, write and integrity check run first, then a fresh state read lets the hook see
        // the new state.
        add(new FotaStage_14_ErasePartition(this, image.length));
        add(new FotaStage_15_WriteFlash(this, image));
        add(new FotaStage_00_CheckIntegrity(this));
        readStates();
        run();
    }

    protected final void startDualFota(String agentPath, String partnerPath, FotaSettings settings) {
        startDualFota(read(agentPath), read(partnerPath), settings);
    }

    protected final void startDualFota(byte[] agent, byte[] partner, FotaSettings settings) {
        if (agent == null || partner == null) {
            gLorvevelFotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.EXCEPTION);
            return;
        }
        // Optional preparation, partner first and then agent, before any flash command.
        if (mTwsActivePreparation) {
            add(new FotaStage_00_TwsActiveFotaPreparation(this, AgentPartnerEnum.PARTNER.getId()));
            add(new FotaStage_00_TwsActiveFotaPreparation(this, AgentPartnerEnum.AGENT.getId()));
        }
        // The partner's image is erased and written first, then the agent's, and a single
        // integrity check follows both.
        add(new FotaStage_24_TwsErasePartition(this, partner.length));
        add(new FotaStage_25_TwsWriteFlash(this, partner));
        add(new FotaStage_14_ErasePartition(this, agent.length));
        add(new FotaStage_15_WriteFlash(this, agent));
        add(new FotaStage_00_CheckIntegrity(this));
        readStates();
        run();
    }

    private void commit(byte recipient) {
        // Stopped first so no ping interleaves with the commit exchange.
        stopPing();
        // Keeps a disconnect during the commit from being reported as an error.
        mIsDoingCommit = true;
        // Any status other than 0 fails the stage.
        query("00_Commit", 0x1C06, (byte) 0x5D, new byte[]{recipient}, (st, d) -> st == 0);
        // The state read queued after the commit shows its result to the hooks.
        readStates();
        run();
    }

    protected final void startSingleCommit() { commit((byte) 1); }
    /**
     * The battery check is queued first, so a low level clears the queue before the commit command
     * is sent.
     */
    protected final void startSingleCommit(int batteryThrd) { checkBattery(batteryThrd); commit((byte) 1); }

    private void checkBattery(int threshold) {
        mIsFlashOperationAllowed = true;
        query("00_GetBattery", 0x0CD6, (byte) 0x5D, new byte[]{AgentPartnerEnum.AGENT.getId()}, (st, d) -> {
            // Unsigned level from byte 2, or 0 for a shorter answer; with threshold 30, level 25
            // stops the run and 30 passes.
            int level = d.length > 2 ? d[2] & 0xFF : 0;
            gLorvevelFotaListenerMgr.all().onBatteryStatusReceived(AgentPartnerEnum.AGENT.getId(), level);
            if (level >= threshold) return true;
            mIsFlashOperationAllowed = false;
            gLorvevelFotaListenerMgr.all().notifyBatterLevelLow();
            return false;
        });
    }
    protected final void startTwsCommit() { commit((byte) 3); }
    protected final void startTwsCommit(int batteryThrd) { checkBattery(batteryThrd); commit((byte) 3); }

    /** The partner takes over as agent before the TWS commit; checkRspForNotifyApp reports the answer. */
    protected final void doRoleSwitch() {
        mIsDoingRoleSwitch = true;
        // The callback always returns true, so a failed switch does not stop the queue;
        // mIsRoleSwitchComplete records whether the status was 0.
        query("00_RoleSwitch", 0x0CD7, (byte) 0x5D, new byte[0], (st, d) -> {
            mIsDoingRoleSwitch = false;
            mIsRoleSwitchComplete = st == 0;
            return true;
        });
        run();
    }

    /** Pings the device while an image waits for its commit. */
    protected final void startPingTimerTask() {
        stopPing();
        mPing = new TimerTask() {
            @Override
            public void run() {
                // Runs on the queue's timer thread and skips the tick while any stage runs, so a
                // ping never cuts into another exchange.
                if (mStages.isRunning()) return;
                add(new FotaStage_00_TwsPing(LorvevelRaceOtaMgr.this, AgentPartnerEnum.AGENT.getId()));
                LorvevelRaceOtaMgr.this.run();
            }
        };
        // The first ping comes after PING_PERIOD_MS, then one follows every PING_PERIOD_MS.
        mStages.schedule(mPing, PING_PERIOD_MS, PING_PERIOD_MS);
    }

    private void stopPing() {
        if (mPing != null) mPing.cancel();
        mPing = null;
    }

    public void cancel() {
        stopPing();
        // Clearing stops the current stage, so run() starts the cancel stage at once.
        renewStageQueue();
        add(new FotaStage_00_Cancel(this, mIsTws, (byte) 0));
        run();
    }

    public void destroy() {
        stopPing();
        // Cancels the queue's timer, which ends any pending timeout and the ping for good, then
        // clears the stages.
        mStages.destroy();
        if (mAbstractHost != null) {
            mAbstractHost.unlockScheduler(FotaStage.LOCKER_KEY);
            mAbstractHost.removeHostStateListener(TAG);
            mAbstractHost.removeHostDataListener(TAG);
        }
    }

    private void run() {
        mStages.run();
    }

    public final void startRspTimer(int ms) {
        mStages.startRspTimer(ms);
    }

    private void fail(FotaErrorEnum error) {
        renewStageQueue();
        // Reached from timeouts and unexpected disconnects; clearing mIsBusy makes later connect
        // and initialise events start nothing.
        mIsBusy = false;
        unlock();
        gLorvevelFotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, error);
    }

    protected final HostDataListener mHostDataListener = new HostDataListener() {
        @Override
        public boolean onHostPacketReceived(byte[] packet) {
            // Too short to hold a RACE id and status, so it returns false without touching the
            // stages.
            if (packet.length < 7) return false;
            // The RACE id is built from bytes 4 and 5, with byte 5 passed first.
            int raceId = Converter.bytesToU16(packet[5], packet[4]);
            checkRspForNotifyApp(packet, packet[1], raceId, 6);
            // True when the running stage took the packet as its answer.
            return mStages.onPacket(raceId, packet);
        }

        @Override
        public void onHostScheduleTimeout(TxScheduler.ITxScheduledData data) {
        }
    };

    protected final HostStateListener mHostStateListener = new HostStateListener() {
        /** A link this manager opened itself (start() on an unconnected device) is initialised here. */
        @Override
        public void onHostConnected() {
            if (mIsBusy) mLorvevelLinker.init(mBdAddr);
        }

        @Override
        public void onHostDisconnected() {
            // Stopped so no TIMEOUT follows a dropped link.
            mStages.stopRspTimer();
            stopPing();
            // A drop during commit or role switch, or with no stage running, is not reported;
            // otherwise the run ends with EXCEPTION.
            if (!mIsDoingCommit && !mIsDoingRoleSwitch && mStages.isRunning()) fail(FotaErrorEnum.EXCEPTION);
        }

        @Override
        public void onHostInitialized() {
            // The state query starts only after the host is initialised and a FOTA is busy.
            if (mIsBusy) queryAfterConnected();
        }

        @Override
        public void onHostError(int errorCode) {
        }

        @Override
        public void onHostWaitingConnectable() {
        }
    };

    final String versionText(boolean partner) {
        // partner selects the client version; the bytes decode as US-ASCII.
        return new String(partner ? mClientVersion : mAgentVersion, StandardCharsets.US_ASCII);
    }
}
