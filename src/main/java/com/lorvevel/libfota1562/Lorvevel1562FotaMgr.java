/*
 * Runs 1562 FOTA by queuing stages in one StageQueue and running them in order: each entry point
 * (connect-time query, transfer, commit, reset, cancel) adds stages and then calls run. Incoming
 * host packets are routed by race id to the running stage; answers fill the agent and partner
 * state fields, and the agent-state query reports them to listeners and then to the overridable
 * handle hooks. Failures, timeouts and unexpected disconnects all end in fail, which empties the
 * queue, clears mIsBusy, unlocks the host scheduler and reports the error. The static commit flag
 * in FotaStage lets a reconnect after a commit start the queries again.
 */
package com.lorvevel.libfota1562;

import android.content.Context;

import com.lorvevel.libbase.stage.StageQueue;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.libfota1562.constant.FotaDualInfo;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.constant.FotaSingleInfo;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libfota1562.stage.FotaStage_00_Query;
import com.lorvevel.libfota1562.stage.ILorvevelFotaStage;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_00_GetRofsVersion;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_01_StartTranscation;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_04_CheckIntegrityStorage;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_05_DetachReset;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_11_EraseFlashPartition;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_12_WriteFlash;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_00_GetAvaDst;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_00_GetBatteryRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_00_GetRofsVersionRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_01_StartTranscationRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_04_CheckIntegrityStorageRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_21_EraseFlashPartitionRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_22_WriteFlashRelay;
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
import java.util.Queue;

/**
 * FOTA engine of the 1562 chip. After the link is up it reads the ROFS version, the battery, the
 * FOTA state (0x1C02 [role] answered 0x5D [6]=status [7]=role [8..9]=state: 0xFFFF idle, 257
 * transferring, 529 single image ready, 785 TWS images ready) and the agent's side, and hands
 * the state to handleQueriedStates. A transfer starts the transaction, erases, writes and checks
 * the image (partner first through relay for TWS), then reads the state again. Commit is 0x1C06,
 * reset 0x1C05, cancel 0x1C03. Stages run one at a time; one that fails stops the queue.
 */
public class Lorvevel1562FotaMgr {
    /**
     * Serves as the tag for both host listeners and as the key of the stage queue.
     */
    static final String LISTENER_KEY = "Lorvevel1562FotaMgr";
    public static final int RACE_STATE = 0x1C02, RACE_COMMIT = 0x1C06, RACE_CANCEL = 0x1C03;
    /**
     * Also the fallback when a state answer is too short to hold bytes 8 and 9.
     */
    public static final int STATE_IDLE = 0xFFFF;

    /** Settings of a single or TWS FOTA. */
    public static class FotaSettings {
        /**
         * Compared with the reported battery level in batteryOk; a level equal to the threshold
         * passes.
         */
        public int batteryThreshold;
        public Object actionEnum;
        /**
         * setBackgroundMode writes it on both settings objects, so single and dual stay in step.
         */
        boolean background;

        /**
         * Gives 1 in background mode and 0 otherwise.
         */
        public int mode() {
            return background ? 1 : 0;
        }
    }

    protected final LorvevelLogger gLogger = LorvevelLogger.getInstance();
    public final Lorvevel1562FotaListenerMgr gLorvevel1562FotaListenerMgr = new Lorvevel1562FotaListenerMgr();
    protected Context mCtx;
    protected LorvevelLinker mLorvevelLinker;
    protected AbstractHost mAbstractHost;
    protected String mBdAddr;
    protected boolean gIsStarting;
    protected boolean mIsReOpen;
    protected boolean mIsNeedToUpdateFileSystem;
    protected boolean mIsAgentRightSide;
    protected boolean mIsTws;
    protected boolean mIsBusy;
    /**
     * Set back to true on every connect-time query and cleared when a battery check fails.
     */
    protected boolean mIsFlashOperationAllowed = true;
    /**
     * Both states stay 0xFFFF until a state answer arrives.
     */
    protected int mAgentFotaState = STATE_IDLE;
    protected int mPartnerFotaState = STATE_IDLE;
    protected AgentPartnerEnum mProgressRoleIndex = AgentPartnerEnum.AGENT;
    protected final FotaSettings mFotaSingleSettings = new FotaSettings();
    protected final FotaSettings mFotaDualSettings = new FotaSettings();
    /**
     * Executes one stage at a time; these overrides decide what a failed stage, a timeout and an
     * empty queue do to the manager.
     */
    private final StageQueue<ILorvevelFotaStage> mStages = new StageQueue<ILorvevelFotaStage>(LISTENER_KEY) {
        @Override
        protected void onStageFailed(ILorvevelFotaStage stage) {
            // A stage that reports BATTERY_LOW only has the rest of the queue dropped, with no
            // error sent from here; any other error goes through fail.
            if (stage.getErrorCode() != FotaErrorEnum.BATTERY_LOW) fail(stage.getErrorCode());
            else renewStageQueue();
        }

        @Override
        protected void onTimeout() {
            // A stage's response timer ran out, so the whole FOTA ends with TIMEOUT.
            fail(FotaErrorEnum.TIMEOUT);
        }

        @Override
        protected void onIdle() {
            // When the queue runs dry, the scheduler lock held by the stages under
            // FotaStage.LOCKER_KEY is released.
            if (mAbstractHost != null) mAbstractHost.unlockScheduler(FotaStage.LOCKER_KEY);
        }
    };
    /**
     * The queue that add offers to; nothing in it is sent until run is called.
     */
    protected final Queue<ILorvevelFotaStage> mStagesQueue = mStages.queue();
    /**
     * Used by FotaStage.createWrappedRelayPacket as the relay destination; while null, that method
     * builds a default Dst.
     */
    private Dst mAwsPeerDst;
    /**
     * Kept non-null so rofsVersion can always decode; empty until a version is set.
     */
    private byte[] mAgentRofsVersion = new byte[0];
    private byte[] mPartnerRofsVersion = new byte[0];

    /**
     * With only a context there is no host and no listeners, which is why the host is null-checked
     * before every use.
     */
    public Lorvevel1562FotaMgr(Context ctx) {
        mCtx = ctx;
    }

    /**
     * Takes the context and host from the linker; without a host for this address the listeners
     * are not registered and no answers ever reach the stages.
     */
    public Lorvevel1562FotaMgr(String bdAddr, LorvevelLinker linker) {
        mBdAddr = bdAddr;
        mLorvevelLinker = linker;
        mCtx = linker.getContext();
        mAbstractHost = linker.getHost(bdAddr);
        if (mAbstractHost != null) {
            mAbstractHost.addHostStateListener(LISTENER_KEY, mHostStateListener);
            mAbstractHost.addHostDataListener(LISTENER_KEY, mHostDataListener);
        }
    }

    public final void addListener(String tag, Lorvevel1562FotaListener listener) { gLorvevel1562FotaListenerMgr.addListener(tag, listener); }
    /**
     * Writes both settings; isBackgroundMode reads only the single one, which matches as long as
     * the flag is set through here.
     */
    public final void setBackgroundMode(boolean on) { mFotaSingleSettings.background = on; mFotaDualSettings.background = on; }
    public final boolean isBackgroundMode() { return mFotaSingleSettings.background; }
    public final boolean isTws() { return mIsTws; }
    public final AbstractHost getHost() { return mAbstractHost; }
    public final Dst getAwsPeerDst() { return mAwsPeerDst; }
    public final void setAwsPeerDst(Dst dst) { mAwsPeerDst = dst; }
    /**
     * A null version is stored as an empty array, so rofsVersion yields an empty string.
     */
    public final void setAgentRofsVersion(byte[] v) { mAgentRofsVersion = v == null ? new byte[0] : v; }
    public final void setPartnerRofsVersion(byte[] v) { mPartnerRofsVersion = v == null ? new byte[0] : v; }
    public final void setFlashOperationAllowed(boolean allowed) { mIsFlashOperationAllowed = allowed; }
    public final FotaSettings getFotaSingleSettings() { return mFotaSingleSettings; }
    public final FotaSettings getFotaDualSettings() { return mFotaDualSettings; }
    public final byte getFotaStorageType() { return 0; }

    /**
     * Drops all pending stages; cancel and fail rely on it to stop any further sends.
     */
    public final void renewStageQueue() {
        mStages.clear();
    }

    /** The device's state was read: what to do next (the app's FOTA manager decides). */
    protected void handleQueriedStates(int state) {
    }

    /**
     * Hook for TWS, called from the agent-state answer after listeners got onDualFotaInfoUpdated;
     * the states are read from mAgentFotaState and mPartnerFotaState.
     */
    protected void handleTwsQueriedStates() {
    }

    /** A commit (or reset) was accepted; the device reboots into the new image. */
    protected void notifyCommitComplete() {
    }

    /**
     * Hook that receives per-stage progress from notifyStageProgress; empty here.
     */
    protected void notifyAppListenerProgress(AgentPartnerEnum role, ILorvevelFotaStage stage, int totalCmd, int remainCmd) {
    }

    /** Called by the stages after each good answer. */
    public final void notifyStageProgress(ILorvevelFotaStage stage, int total, int remaining) {
        // The role comes from the stage name: a name ending in Relay counts as the partner, any
        // other as the agent.
        boolean partner = stage.getSimpleName().endsWith("Relay");
        // Erase and write stages report 0 as the total and their remaining command count; every
        // other stage reports 1 and 1. For example a stage whose name contains Write and ends in
        // Relay, with 3 commands left, gives PARTNER, 0, 3.
        boolean counted = stage.getSimpleName().contains("Erase") || stage.getSimpleName().contains("Write");
        notifyAppListenerProgress(partner ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT, stage, counted ? 0 : 1, counted ? remaining : 1);
    }

    /**
     * Only queues the stage; callers must call run afterwards.
     */
    private void add(ILorvevelFotaStage stage) {
        mStagesQueue.offer(stage);
    }

    /**
     * Wraps one command and its answer callback in a single-packet stage and queues it.
     */
    private void query(String name, int raceId, byte type, boolean relay, byte[] payload, FotaStage_00_Query.OnAnswer onAnswer) {
        add(new FotaStage_00_Query(this, name, raceId, type, relay, payload, onAnswer));
    }

    /**
     * Reads the state from bytes 8 and 9 with byte 8 low: bytes 0x11 and 0x02 give 0x0211 = 529; a
     * frame of 9 bytes or fewer counts as idle.
     */
    private static int state(byte[] f) {
        return f.length > 9 ? Converter.bytesToU16(f[9], f[8]) : STATE_IDLE;
    }

    /**
     * Asks command 0x0CD6 for the agent's battery; the answer callback's result decides whether
     * the queue goes on.
     */
    private void checkBattery(int threshold) {
        query("00_GetBattery", 0x0CD6, (byte) 0x5D, false, new byte[]{AgentPartnerEnum.AGENT.getId()}, (st, f) -> {
            // Byte 8 is read unsigned; a frame too short to hold it counts as level 0, which fails
            // any threshold above 0.
            int level = f.length > 8 ? f[8] & 0xFF : 0;
            gLorvevel1562FotaListenerMgr.notifyBatteryStatusReceived(AgentPartnerEnum.AGENT.getId(), level);
            return batteryOk(level, threshold);
        });
    }

    /**
     * With threshold 40, a level of 30 blocks flash operations, reports BATTERY_LOW with the level
     * in the message and returns false, which marks the query stage as failed.
     */
    private boolean batteryOk(int level, int threshold) {
        if (level >= threshold) return true;
        setFlashOperationAllowed(false);
        gLorvevel1562FotaListenerMgr.all().notifyError(FotaErrorEnum.BATTERY_LOW.ordinal(), 0, "battery " + level);
        return false;
    }

    /** Reads what the FOTA needs to know of the device(s), then reports the state. */
    protected final void queryAfterConnected() {
        // Each connect starts with flash operations allowed again; a failed battery check clears
        // it.
        mIsFlashOperationAllowed = true;
        // In TWS mode the partner's stages are queued ahead of the agent's, so they all finish
        // before the states are read.
        if (mIsTws) {
            add(new FotaStage_00_GetAvaDst(this));
            add(new FotaStage_00_GetRofsVersionRelay(this));
            add(new FotaStage_00_GetBatteryRelay(this));
        }
        add(new FotaStage_00_GetRofsVersion(this));
        checkBattery((mIsTws ? mFotaDualSettings : mFotaSingleSettings).batteryThreshold);
        // Byte 9 equal to 1 marks the agent as the right side; a shorter frame or any other value
        // leaves it false.
        query("00_GetAgentChannel", 0x2C83, (byte) 0x5B, false, new byte[]{0x21, 0}, (st, f) -> {
            mIsAgentRightSide = f.length > 9 && f[9] == 1;
            return true;
        });
        // Queued after the channel query so mIsAgentRightSide is already known when the info
        // objects are built.
        queryStates(true);
        // Starts the first queued stage; the rest follow in order.
        run();
    }

    private void queryStates(boolean first) {
        // The partner's state is queued first so that the agent's answer, which reports both, sees
        // a fresh partner value.
        if (mIsTws) query("00_GetPartnerState", RACE_STATE, (byte) 0x5D, true, new byte[]{0}, (st, f) -> {
            mPartnerFotaState = state(f);
            return true;
        });
        query("00_GetAgentState", RACE_STATE, (byte) 0x5D, false, new byte[]{0}, (st, f) -> {
            mAgentFotaState = state(f);
            if (mIsTws) {
                FotaDualInfo info = new FotaDualInfo();
                info.agentFotaState = mAgentFotaState;
                info.partnerFotaState = mPartnerFotaState;
                // The audio channel setting is 2 when the agent is on the right and 1 otherwise.
                info.agentAudioChannelSetting = mIsAgentRightSide ? 2 : 1;
                gLorvevel1562FotaListenerMgr.all().onDualFotaInfoUpdated(info);
                handleTwsQueriedStates();
            } else {
                FotaSingleInfo info = new FotaSingleInfo();
                info.agentFotaState = mAgentFotaState;
                info.agentAudioChannelSetting = mIsAgentRightSide ? 2 : 1;
                gLorvevel1562FotaListenerMgr.all().onSingleFotaInfoUpdated(info);
                // Single mode hands only the agent's state to the hook, after listeners have the
                // info.
                handleQueriedStates(mAgentFotaState);
            }
            return true;
        });
    }

    /**
     * Reads the whole file into memory; on an I/O error it logs and returns null, which callers
     * report as EXCEPTION.
     */
    private byte[] read(String path) {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            gLogger.e(e);
            return null;
        }
    }

    /** Sends the image to the device: start, erase, write, integrity, then reads the state again. */
    protected final void startSingleFota(String path, FotaSettings settings, byte role) {
        // A missing or unreadable file ends here with an EXCEPTION error and no stages queued.
        byte[] image = read(path);
        if (image == null) {
            gLorvevel1562FotaListenerMgr.all().notifyError(FotaErrorEnum.EXCEPTION.ordinal(), 0, "no image " + path);
            return;
        }
        // Cleared here, so a later link initialization re-runs the queries only when mIsReOpen is
        // set.
        gIsStarting = false;
        // Order matters: the transaction starts before the erase, the erase precedes the write,
        // and the integrity check follows the last write.
        add(new FotaStage_01_StartTranscation(this));
        add(new FotaStage_11_EraseFlashPartition(this, image.length));
        add(new FotaStage_12_WriteFlash(this, image));
        add(new FotaStage_04_CheckIntegrityStorage(this));
        // Reading the state again at the end hands the result of the transfer to the handle hooks.
        queryStates(false);
        run();
    }

    /** The partner's image goes first (through relay), then the agent's. */
    protected final void startDualFota(String agentPath, String partnerPath, FotaSettings settings) {
        byte[] agent = read(agentPath);
        byte[] partner = read(partnerPath);
        // Both images must be readable; if either fails, no stage is queued for either device.
        if (agent == null || partner == null) {
            gLorvevel1562FotaListenerMgr.all().notifyError(FotaErrorEnum.EXCEPTION.ordinal(), 0, "no image");
            return;
        }
        gIsStarting = false;
        // Both transactions start before any erase; the partner is then erased and written through
        // relay before the agent, and the integrity checks follow in the same order.
        add(new FotaStage_01_StartTranscationRelay(this));
        add(new FotaStage_01_StartTranscation(this));
        add(new FotaStage_21_EraseFlashPartitionRelay(this, partner.length));
        add(new FotaStage_22_WriteFlashRelay(this, partner));
        add(new FotaStage_11_EraseFlashPartition(this, agent.length));
        add(new FotaStage_12_WriteFlash(this, agent));
        add(new FotaStage_04_CheckIntegrityStorageRelay(this));
        add(new FotaStage_04_CheckIntegrityStorage(this));
        // The closing state read reports both devices through handleTwsQueriedStates.
        queryStates(false);
        run();
    }

    /**
     * Recipient 1 is used for single commit and 3 for TWS commit. A non-zero status fails the
     * stage; status 0 sets the static commit flag so the disconnect that follows is treated as
     * expected.
     */
    private void commit(byte recipient) {
        query("07_Commit", RACE_COMMIT, (byte) 0x5D, false, new byte[]{recipient}, (st, f) -> {
            if (st != 0) return false;
            FotaStage.gIsDoingCommit = true;
            notifyCommitComplete();
            return true;
        });
        run();
    }

    protected final void startSingleCommit() { commit((byte) 1); }
    /**
     * The battery query is queued before the commit, so a low battery stops the queue and the
     * commit is never sent.
     */
    protected final void startSingleCommit(int batteryThrd) { checkBattery(batteryThrd); startSingleCommit(); }
    protected final void startTwsCommit() { commit((byte) 3); }
    /**
     * Same as the single variant: the battery check runs first and its failure keeps the commit
     * from being sent.
     */
    protected final void startTwsCommit(int batteryThrd) { checkBattery(batteryThrd); startTwsCommit(); }

    private void reset() {
        // Queued behind whatever is pending, then run.
        add(new FotaStage_05_DetachReset(this));
        run();
    }

    protected final void startSingleReset() { reset(); }
    protected final void startSingleReset(int batteryThrd) { reset(); }
    protected final void startTwsReset() { reset(); }
    protected final void startTwsReset(int batteryThrd) { reset(); }

    /**
     * Pending stages are dropped first so the cancel command is the next thing queued; recipient
     * is 1 for single and 3 for dual.
     */
    private void cancel(byte recipient) {
        renewStageQueue();
        query("06_Cancel", RACE_CANCEL, (byte) 0x5D, false, new byte[]{7, recipient, 0}, (st, f) -> {
            // Any answer, whatever its status, clears busy and reports completion with "cancel".
            mIsBusy = false;
            gLorvevel1562FotaListenerMgr.all().notifyCompleted("cancel");
            return true;
        });
        run();
    }

    protected final void cancelSingleFota() { cancel((byte) 1); }
    protected final void cancelDualFota() { cancel((byte) 3); }

    /** Starts the next stage when none runs. */
    private void run() {
        // Does nothing new if a stage is already running; the queue moves on by itself as stages
        // finish.
        mStages.run();
    }

    /**
     * Stages call this with their own timeout; expiry reaches onTimeout and ends the FOTA with
     * TIMEOUT.
     */
    public final void startRspTimer(int ms) {
        mStages.startRspTimer(ms);
    }

    /**
     * Common end of every failure: clears pending stages and busy, releases the scheduler lock and
     * reports the error's ordinal with 0 as the second code.
     */
    private void fail(FotaErrorEnum error) {
        renewStageQueue();
        mIsBusy = false;
        if (mAbstractHost != null) mAbstractHost.unlockScheduler(FotaStage.LOCKER_KEY);
        gLorvevel1562FotaListenerMgr.all().notifyError(error.ordinal(), 0, error.name());
    }

    protected final HostDataListener mHostDataListener = new HostDataListener() {
        @Override
        public boolean onHostPacketReceived(byte[] packet) {
            // Frames shorter than 6 bytes cannot hold a race id and are not routed to any stage.
            if (packet.length < 6) return false;
            // The race id sits in bytes 4 and 5 with byte 4 low: bytes 0x02 and 0x1C give 0x1C02,
            // the state command.
            int raceId = Converter.bytesToU16(packet[5], packet[4]);
            return mStages.onPacket(raceId, packet);
        }

        @Override
        public void onHostScheduleTimeout(TxScheduler.ITxScheduledData data) {
        }
    };

    protected final HostStateListener mHostStateListener = new HostStateListener() {
        @Override
        public void onHostConnected() {
        }

        @Override
        public void onHostDisconnected() {
            // Stopped first so the dropped link is not also reported as a timeout.
            mStages.stopRspTimer();
            // A disconnect during commit or reset is expected; the flag makes the next
            // initialization query again.
            mIsReOpen = FotaStage.gIsDoingCommit;
            // Any other disconnect while stages are running fails the FOTA with EXCEPTION.
            if (!mIsReOpen && mStages.isRunning()) fail(FotaErrorEnum.EXCEPTION);
        }

        @Override
        public void onHostInitialized() {
            // Re-reads the device after the link is initialized, either on a start or on a
            // reconnect after commit.
            if (gIsStarting || mIsReOpen) queryAfterConnected();
        }

        @Override
        public void onHostError(int errorCode) {
        }

        @Override
        public void onHostWaitingConnectable() {
        }
    };

    /**
     * Decodes the stored version bytes as ASCII; before a version arrives this gives an empty
     * string.
     */
    final String rofsVersion(boolean partner) {
        return new String(partner ? mPartnerRofsVersion : mAgentRofsVersion, StandardCharsets.US_ASCII);
    }
}
