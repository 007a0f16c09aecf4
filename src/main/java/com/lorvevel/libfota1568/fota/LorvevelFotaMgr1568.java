/*
 * Runs a FOTA by queueing stages on the inherited stage queue and turning their outcomes, reported
 * back by stage name, into listener calls. Callers set the image path and listeners and call
 * start. After onTransferCompleted they call startCommitProcess. Both start and startCommitProcess
 * first queue a battery query, and only its answer queues the real stages. mIsTws, written by
 * start, is the state that commit and cancel read later to address one earbud or both.
 */
package com.lorvevel.libfota1568.fota;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libbase.stage.RaceStageMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libfota1568.fota.stage.FotaStage_00_Query;
import com.lorvevel.libfota1568.fota.stage.FotaStage_00_Start;
import com.lorvevel.libfota1568.fota.stage.FotaStage_01_WriteData;
import com.lorvevel.libfota1568.fota.stage.FotaStage_06_Cancel;
import com.lorvevel.libfota1568.fota.stage.FotaStage_07_Commit;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_04_CheckIntegrity;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.model.LinkParam;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * FOTA of the 1568 family. Versions: 0x1C07 [role] answered 0x5D [6]=status [7]=role [8]=length
 * [9..]=ASCII; the agent's side is app-common module 0x0021 ([1] = right). An upgrade checks the
 * agent's battery (0x0CD6, 0x5D [7]=role [8]=level) against the threshold, starts (0x1C08),
 * writes the image (0x1C11, recipient 1 for one earbud, 3 for both), checks its integrity
 * (0x1C01) and reports the transfer complete; the commit (0x1C06) makes the device reboot into it.
 */
public class LorvevelFotaMgr1568 extends RaceStageMgr implements ILorvevelFotaMgr {
    /**
     * Passed to the base manager as its listener key. The stages' shared FotaStage.LOCKER_KEY goes
     * alongside as the locker key.
     */
    static final String LISTENER_KEY = "LorvevelFotaMgr1568";
    /**
     * Response timeout in milliseconds, applied to the base manager in the constructor.
     */
    static final int FOTA_RSP_TIMEOUT_MS = 5000;
    /**
     * Prefix that makes readImage open an app asset instead of a file path.
     */
    static final String ASSET_URI = "file:///android_asset/";

    /**
     * start writes the mode and threshold into the single or the dual settings, chosen by its
     * isTws flag.
     */
    protected final FotaSettings mSingleSettings = new FotaSettings();
    protected final FotaSettings mDualSettings = new FotaSettings();
    protected LorvevelFotaListener mFotaListener;
    protected OnLorvevelFotaStatusClientAppListener mClientListener;
    protected String mFilePath;
    protected String mBdAddress;
    /**
     * Stays false until a start passes the image check. commitProcess and cancel read it, so a
     * commit with no start before it addresses recipient 1.
     */
    protected boolean mIsTws;
    /**
     * Overwritten by every checkBatteryThen call. The battery answer compares against the value
     * held when it arrives.
     */
    private int mBatteryThrd = 0;
    private int mBackgroundCmdCount = 1;
    private final Context mContext;

    public LorvevelFotaMgr1568(LorvevelLinker linker, LinkParam linkParam) {
        // The link address is both the key for the host and the initial mBdAddress.
        super("LorvevelFotaMgr1568", LISTENER_KEY, FotaStage.LOCKER_KEY, linkParam.getLinkAddress(),
                linker.getHost(linkParam.getLinkAddress()), linkParam);
        mBdAddress = linkParam.getLinkAddress();
        mContext = linker.getContext();
        setRespTimeout(FOTA_RSP_TIMEOUT_MS);
        setMgrStopWhenFail(true);
    }

    /**
     * Each register replaces the previous listener; every call site checks for null, so passing
     * null silences that listener.
     */
    public final void registerLorvevelOtaListener(LorvevelFotaListener listener) { mFotaListener = listener; }
    public final void registerListener(OnLorvevelFotaStatusClientAppListener listener) { mClientListener = listener; }
    public final void setBdAdress(String address) { mBdAddress = address; }
    public final void setBatteryThrd(int threshold) { mBatteryThrd = threshold; }
    public final void setBackgroundModCmdCount(int count) { mBackgroundCmdCount = count; }

    /**
     * Only stores the path; start reads it, so it must be set before start. It takes a plain path
     * or an asset URI.
     */
    public void setFilePath(String path) {
        mFilePath = path;
    }

    /**
     * Every stage of this manager sees storage type 0 and skip type None.
     */
    @Override
    public final byte getFotaStorageType() { return 0; }
    @Override
    public final ILorvevelFotaStage.SKIP_TYPE getClientSkipType() { return ILorvevelFotaStage.SKIP_TYPE.None; }
    @Override
    public final FotaSettings getFotaSingleSettings() { return mSingleSettings; }
    @Override
    public final FotaSettings getFotaDualSettings() { return mDualSettings; }

    /**
     * With no FOTA listener registered, the error is dropped.
     */
    @Override
    public final void notifyErrorCode(LorvevelFotaErrorEnum error) {
        if (mFotaListener != null) mFotaListener.onFailed(error);
    }

    /**
     * Claims no notification, so all of them go back to the base manager.
     */
    @Override
    protected final boolean handleNotification(int raceId, byte[] packet, int type) {
        return false;
    }

    @Override
    protected final void notifyResponseTimeout(String stageName) {
        notifyErrorCode(LorvevelFotaErrorEnum.TIMEOUT);
    }

    @Override
    protected final void notifyStopped(String stageName) {
        // Only the stage named exactly "FotaStage_00_Start" maps to FOTA_START_FAIL. A write,
        // integrity or commit stage that stops gives EXCEPTION.
        notifyErrorCode(stageName.equals("FotaStage_00_Start") ? LorvevelFotaErrorEnum.FOTA_START_FAIL : LorvevelFotaErrorEnum.EXCEPTION);
    }

    /** The integrity check ends the transfer; the commit's answer means the device reboots into the image. */
    @Override
    protected final void notifySuccess(String stageName) {
        // Does nothing without a listener, and success of the start, write or query stages fires
        // nothing.
        if (mFotaListener == null) return;
        // Matched by this exact string, so the integrity stage's name must equal it for
        // onTransferCompleted to fire.
        if (stageName.equals("04_CheckIntegrity")) {
            mFotaListener.onTransferCompleted();
        } else if (stageName.equals("FotaStage_07_Commit")) {
            // onCompleted always comes before onDeviceRebooted.
            mFotaListener.onCompleted();
            mFotaListener.onDeviceRebooted();
        }
    }

    private void query(String name, int raceId, byte type, byte[] payload, FotaStage_00_Query.OnAnswer onAnswer) {
        // The query runs after any stage already queued, so version, side and battery answers
        // arrive in the order they were asked.
        addStage(new FotaStage_00_Query(this, name, raceId, type, payload, onAnswer));
    }

    private void version(byte role) {
        query("FotaStage_00_GetVersion", 0x1C07, (byte) 0x5D, new byte[]{role}, (st, f) -> {
            // The version is taken from the answer frame (see the class comment). A nonzero
            // status, a frame under 9 bytes or no client listener reports nothing.
            if (st == 0 && f.length >= 9 && mClientListener != null) {
                // The declared length is clamped to the bytes present. A 14-byte frame with [8] =
                // 20 gives min(20, 14 - 9) = 5 characters from [9..13], and a 9-byte frame gives
                // an empty version.
                int n = Math.min(f[8] & 0xFF, f.length - 9);
                mClientListener.onVersionReceived(role, new String(f, 9, n, StandardCharsets.US_ASCII));
            }
        });
    }

    public final void getSingleFwVersion() {
        // Asks only the agent's role.
        version(AgentPartnerEnum.AGENT.getId());
    }

    public final void getTwsFwVersion() {
        // The side query comes first, so onAgentChannelReceived precedes both version callbacks.
        query("FotaStage_00_GetAgentChannel", 0x2C83, (byte) 0x5B, new byte[]{0x21, 0x00}, (st, f) -> {
            // Reports right only on status 0 with a frame longer than 9 bytes and [9] == 1. A
            // failed or short answer reports left.
            if (mClientListener != null) mClientListener.onAgentChannelReceived(st == 0 && f.length > 9 && f[9] == 1);
        });
        // The agent's version is queued before the partner's, and each callback carries the role
        // byte that was asked.
        version(AgentPartnerEnum.AGENT.getId());
        version(AgentPartnerEnum.PARTNER.getId());
    }

    /** Reads the image at a file path, or one of the app's assets named as file:///android_asset/<path>. */
    protected final byte[] readImage(String path) {
        // A null path or any IOException (logged) gives null, which start treats as no image.
        if (path == null) return null;
        try {
            if (!path.startsWith(ASSET_URI)) return Files.readAllBytes(Paths.get(path));
            try (InputStream in = mContext.getAssets().open(path.substring(ASSET_URI.length()))) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            gLogger.e(e);
            return null;
        }
    }

    /** The FOTA mode of a start's flags: adaptive wins over background, else foreground. */
    protected static FotaModeEnum fotaMode(boolean background, boolean adaptive) {
        // (true, true) gives Adaptive, (true, false) gives Background, and (false, true) still
        // gives Adaptive.
        return adaptive ? FotaModeEnum.Adaptive : background ? FotaModeEnum.Background : FotaModeEnum.Foreground;
    }

    /** A start with no image fails after the start call returns, as the device's answers do. */
    protected final void notifyStartFail() {
        // Posted to the main looper, so onFailed runs on the main thread, whichever thread called
        // start.
        new Handler(Looper.getMainLooper()).post(() -> notifyErrorCode(LorvevelFotaErrorEnum.FOTA_START_FAIL));
    }

    protected final void progress(AgentPartnerEnum side, int percent) {
        // Drops the update when no FOTA listener is set.
        if (mFotaListener != null) mFotaListener.onProgressChanged(percent, side);
    }

    /** Checks the battery (unless the threshold is negative) and, when high enough, runs the given transfer. */
    protected final void checkBatteryThen(int threshold, Runnable transfer) {
        // Stored in the field because the answer callback reads mBatteryThrd, not the argument.
        mBatteryThrd = threshold;
        // A negative threshold runs the transfer at once, on the calling thread, with no query.
        if (mBatteryThrd < 0) {
            transfer.run();
            return;
        }
        query("FotaStage_00_GetBattery", 0x0CD6, (byte) 0x5D, new byte[]{AgentPartnerEnum.AGENT.getId()}, (st, f) -> {
            // The level is [8] read unsigned, or 0 when the frame is 8 bytes or shorter; the
            // status byte is not checked here.
            int level = f.length > 8 ? f[8] & 0xFF : 0;
            if (mClientListener != null) mClientListener.onBatteryStatusReceived(AgentPartnerEnum.AGENT.getId(), level);
            // Equal passes: with threshold 30, level 30 runs the transfer and level 25 fails.
            // Threshold 0 always passes, even with a short frame.
            if (level < mBatteryThrd) {
                // Drops any stages still queued behind the query before reporting BATTERY_LOW.
                mStagesQueue.clear();
                if (mClientListener != null) mClientListener.notifyBatterLevelLow();
                notifyErrorCode(LorvevelFotaErrorEnum.BATTERY_LOW);
            } else {
                transfer.run();
            }
        });
    }

    /**
     * Starts the upgrade with the image set by setFilePath. background is what both controls pass
     * for FotaModeEnum Background and Adaptive (AB1568FotaControl names its flag isForeground).
     */
    public void start(int batteryThrd, boolean background, boolean isTws, boolean adaptive, int partialReadKB) {
        // The image is read once, before the battery check, and the transfer lambda uses that
        // copy.
        final byte[] image = readImage(mFilePath);
        // A missing or empty image fails before anything is queued, leaving mIsTws and the
        // settings as they were.
        if (image == null || image.length == 0) {
            notifyStartFail();
            return;
        }
        // Set before the battery check, so commit and cancel address the same earbuds even if the
        // transfer never runs.
        mIsTws = isTws;
        FotaSettings s = isTws ? mDualSettings : mSingleSettings;
        s.fotaMode = fotaMode(background, adaptive);
        s.batteryThreshold = batteryThrd;
        checkBatteryThen(batteryThrd, () -> {
            // Recipient 3 writes to both earbuds and 1 to one, as the class comment gives.
            final byte recipient = (byte) (isTws ? 3 : 1);
            if (mFotaListener != null) mFotaListener.onTransferStartNotification();
            addStage(new FotaStage_00_Start(this, isTws));
            addStage(new FotaStage_01_WriteData(this, recipient, image, p -> {
                // The agent gets every piece's percent. For TWS the partner gets only a final 100,
                // sent when the agent reaches 100 on the last piece: a 1300-byte image reports 39,
                // 78, then 100 for both.
                progress(AgentPartnerEnum.AGENT, p);
                if (isTws && p == 100) progress(AgentPartnerEnum.PARTNER, 100);
            }));
            addStage(new FotaStage_04_CheckIntegrity(this, recipient));
        });
    }

    /** Makes the device take the new image; it reboots into it. */
    public void startCommitProcess(int batteryThrd) {
        // Checks the battery again with this threshold, then commits to 3 or 1 depending on the
        // last start's mIsTws; no image is needed.
        checkBatteryThen(batteryThrd, () -> addStage(new FotaStage_07_Commit(this, (byte) (mIsTws ? 3 : 1))));
    }

    public final void cancel() {
        // Stops the running stages before queueing the cancel, so the cancel goes out at once
        // rather than after them.
        stopStages();
        addStage(new FotaStage_06_Cancel(this, mIsTws, (byte) 0));
    }
}
