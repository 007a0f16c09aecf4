/*
 * Runs a firmware-over-the-air update for one device or a TWS pair on top of the base 1562
 * manager. start() connects through the linker, or queries right away if already connected. The
 * base class then reports device states to handleQueriedStates or handleTwsQueriedStates, which
 * pick an action and pass it to notifySingleAction or notifyDualAction. After a one-second delay
 * on the main looper, those call startSingleFota or startDualFota with the stored file paths, so
 * setFilePath must be called before the states arrive. Stage progress is turned into a percentage
 * through getStartPortion, and the inner listener resets shared state (file paths, acting actions,
 * mIsBusy, FotaStage.gIsDoingCommit) when the device reports completion or cancel.
 */
package com.lorvevel.libfota1562;

import android.content.Context;
import android.os.Handler;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.constant.FotaDualActionEnum;
import com.lorvevel.libfota1562.constant.FotaDualInfo;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.constant.FotaSingleActionEnum;
import com.lorvevel.libfota1562.constant.FotaSingleInfo;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libfota1562.stage.ILorvevelFotaStage;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_01_StartTranscation;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_04_CheckIntegrityStorage;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_11_EraseFlashPartition;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_12_WriteFlash;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_15_ComparePartitionFS;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_01_StartTranscationRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_04_CheckIntegrityStorageRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_21_EraseFlashPartitionRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_22_WriteFlashRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_25_ComparePartitionFSRelay;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;

import java.util.HashMap;

public class LorvevelFotaMgrEx1562 extends Lorvevel1562FotaMgr {

    /**
     * Used as the log tag and also as the registration key for the base listener and the host
     * state and data listeners, so the same tag replaces rather than duplicates them.
     */
    private final static String TAG = "AirohaFotaMgrEx1562";

    /**
     * Binary image path for a single device, or the right earbud in TWS; commit paths set it to
     * null so a later restore uses only mFileSystemPath and progress is shifted into the upper
     * half.
     */
    private String mRightFilePath;
    /**
     * Left earbud image path; null for a single device, since the two-argument setFilePath clears
     * it.
     */
    private String mLeftFilePath;
    private String mFileSystemPath;
    /**
     * Flow currently in progress on a TWS pair; progress is forwarded only for StartFota or
     * RestoreNewFileSystem, and notifyCompleted reads it to choose between reboot and cancel
     * reporting.
     */
    private FotaDualActionEnum mActingDualAction = FotaDualActionEnum.UNKNOWN;
    /**
     * Single-device counterpart of mActingDualAction, with the same role in progress gating and
     * completion handling.
     */
    private FotaSingleActionEnum mActingSingleAction = FotaSingleActionEnum.UNKNOWN;
    private LinkParam mLinkParam;

    /**
     * Builds its own linker from the context and registers the inner listener with the base
     * manager under TAG, so base events reach gLorvevelFotaExListenerMgr.
     */
    public LorvevelFotaMgrEx1562(Context ctx){
        super(ctx);
        gLogger.d(TAG, "LorvevelFotaMgrEx constructor");
        mLorvevelLinker = new LorvevelLinker(mCtx);

        this.addListener(TAG, mLorvevel1562FotaListener);
    }

    /**
     * Reuses a linker supplied by the caller and keeps the link parameters, so the later start()
     * call still has to pass them again, since it overwrites mLinkParam.
     */
    public LorvevelFotaMgrEx1562(String aBdAddr, LorvevelLinker lorvevelLinker, LinkParam aLinkParam){
        super(aBdAddr, lorvevelLinker);
        mLinkParam = aLinkParam;

        this.addListener(TAG, mLorvevel1562FotaListener);
    }

    /**
     * Public entry point; delegates with an upload size of 2048.
     */
    public final void start(LinkParam aLinkParam, int thresBatteryPercent, boolean isBackgroundMode, boolean isTws,
                            boolean isFileSystemAutoRestoreAfter) {
        start(aLinkParam, thresBatteryPercent, isBackgroundMode, isTws, isFileSystemAutoRestoreAfter, 2048);
    }

    /**
     * Resets both acting actions and the stage queue and sets gIsStarting, so the first matching
     * queried state starts a transfer instead of reporting completion; mBdAddr is taken from the
     * link parameters, replacing any value set through setBdAddress.
     */
    final void start(LinkParam aLinkParam, int thresBatteryPercent, boolean isBackgroundMode, boolean isTws,
                  boolean isFileSystemAutoRestoreAfter, int mFileSystemUploadSize) {
        gLogger.d(TAG, "start()");
        mLinkParam          = aLinkParam;
        mBdAddr             = mLinkParam.getLinkAddress();
        this.mIsTws         = isTws;

        this.setBackgroundMode(isBackgroundMode);
        mFotaDualSettings.batteryThreshold = thresBatteryPercent;
        mFotaSingleSettings.batteryThreshold = thresBatteryPercent;
        mActingDualAction = FotaDualActionEnum.UNKNOWN;
        mActingSingleAction = FotaSingleActionEnum.UNKNOWN;
        renewStageQueue();
        gIsStarting = true;
        mIsBusy = true;
        // An existing connection skips connect and goes straight to querying the device state.
        if(mLorvevelLinker.isConnected(mBdAddr)) {
            // already connected
            queryAfterConnected();
        }
        else{
            // The connect request receives the state listener keyed by TAG, so connection events
            // come back to this manager.
            HashMap<String, HostStateListener> listenerRequestMap = new HashMap<>();
            listenerRequestMap.put(TAG, mHostStateListener);
            switch (aLinkParam.getLinkType()) {
                case SPP:
                    mAbstractHost = mLorvevelLinker.connect((SppLinkParam) mLinkParam, listenerRequestMap);
                    break;
                case GATT_LE:
                    mAbstractHost = mLorvevelLinker.connect((GattLinkParam) mLinkParam, listenerRequestMap);
                    break;
                // Link types other than SPP and GATT LE make no connect call here.
                default:
                    break;
            }
            // connect may return null; listeners are attached only when a host object was
            // obtained.
            if (null != mAbstractHost) {
                mAbstractHost.addHostStateListener(TAG, mHostStateListener);
                mAbstractHost.addHostDataListener(TAG, mHostDataListener);
            }
        }
    }

    /**
     * Chooses commit or reset from the agent's last queried state: one value (785 for TWS, 529 for
     * single) leads to commit, and any other value leads to reset. Commit clears both binary
     * paths, so a following restore step uses only the file system path. The battery threshold is
     * passed to the start methods.
     */
    public final void startCommitProcess(int thresBatteryPercent) {
        gLogger.d(TAG, "startCommitProcess: batteryThrd= " + thresBatteryPercent);
        gLogger.d(TAG, "mAgentFotaState: " + mAgentFotaState);
        if(mIsTws){
            if(mAgentFotaState == 785){
                mRightFilePath = null;
                mLeftFilePath = null;
                mActingDualAction = FotaDualActionEnum.TwsCommit;
                startTwsCommit(thresBatteryPercent);
            }
            else{
                mActingDualAction = FotaDualActionEnum.Reset;
                startTwsReset(thresBatteryPercent);
            }
        }
        else{
            if (mAgentFotaState == 529) {
                mRightFilePath = null;
                mLeftFilePath = null;
                mActingSingleAction = FotaSingleActionEnum.Commit;
                startSingleCommit(thresBatteryPercent);
            }
            else{
                mActingSingleAction = FotaSingleActionEnum.Reset;
                startSingleReset(thresBatteryPercent);
            }
        }

        // Progress reporting restarts from the agent side for the commit or reset that follows.
        mProgressRoleIndex = AgentPartnerEnum.AGENT;
    }

    /**
     * Same decision as the threshold overload, but calls the start methods that take no battery
     * threshold.
     */
    public final void startCommitProcess() {
        gLogger.d(TAG, "startCommitProcess()");
        gLogger.d(TAG, "mAgentFotaState: " + mAgentFotaState);
        gLogger.d(TAG, "mIsTws: " + mIsTws);
        if(mIsTws){
            if(mAgentFotaState == 785){
                mRightFilePath = null;
                mLeftFilePath = null;
                mActingDualAction = FotaDualActionEnum.TwsCommit;
                startTwsCommit();
            }
            else{
                mActingDualAction = FotaDualActionEnum.Reset;
                startTwsReset();
            }
        }
        else{
            if (mAgentFotaState == 529) {
                mRightFilePath = null;
                mLeftFilePath = null;
                mActingSingleAction = FotaSingleActionEnum.Commit;
                startSingleCommit();
            }
            else{
                mActingSingleAction = FotaSingleActionEnum.Reset;
                startSingleReset();
            }
        }

        mProgressRoleIndex = AgentPartnerEnum.AGENT;
    }

    /**
     * Single-device form; the left path is forced to null so TWS checks in notifyDualAction would
     * see a missing file.
     */
    public final void setFilePath(String aBinFilePath, String aFileSystemPath) {
        gLogger.d(TAG, "setFilePath");
        gLogger.d(TAG, "binFilePath = " + aBinFilePath);
        gLogger.d(TAG, "fileSystemPath = " + aFileSystemPath);
        this.mRightFilePath = aBinFilePath;
        this.mLeftFilePath = null;
        this.mFileSystemPath = aFileSystemPath;
    }

    /**
     * TWS form; which path goes to the agent is decided later from mIsAgentRightSide, not here.
     */
    public final void setFilePath(String aBinFile_RPath, String aBinFile_LPath, String aFileSystemPath) {
        gLogger.d(TAG, "setFilePath");
        gLogger.d(TAG, "rightFilePath = " + aBinFile_RPath);
        gLogger.d(TAG, "leftFilePath = " + aBinFile_LPath);
        gLogger.d(TAG, "fileSystemPath = " + aFileSystemPath);
        this.mRightFilePath = aBinFile_RPath;
        this.mLeftFilePath = aBinFile_LPath;
        this.mFileSystemPath = aFileSystemPath;
    }

    public final void setBdAddress(String aBdAddr) { this.mBdAddr = aBdAddr; }

    public final void setLinkParam(LinkParam aLinkParam){
        this.mLinkParam = aLinkParam;
    }

    /**
     * Listeners are stored by tag in gLorvevelFotaExListenerMgr; removeLorvevelFotaListener uses
     * the same tag.
     */
    public final void addLorvevelFotaListener(String aTag, LorvevelFotaExListener1562 aListener) {
        gLorvevelFotaExListenerMgr.addListener(aTag, aListener);
    }

    public final void removeLorvevelFotaListener(String aTag) {
        gLorvevelFotaExListenerMgr.removeListener(aTag);
    }

    /**
     * Marks the acting action as Cancel before asking the base to cancel, so the inner
     * notifyCompleted recognizes it and reports USER_CANCELLED to the app.
     */
    public final void cancel() {
        gLogger.d(TAG, "Cancel()");
        if(mIsTws) {
            mActingDualAction = FotaDualActionEnum.Cancel;
            cancelDualFota();
        }
        else{
            mActingSingleAction = FotaSingleActionEnum.Cancel;
            cancelSingleFota();
        }
    }

    /**
     * Notifies the app first; when mIsReOpen is set, the acting actions are kept so the reopen
     * path can still see them.
     */
    @Override
    protected final void notifyCommitComplete() {
        gLorvevelFotaExListenerMgr.notifyCompleted();
        if(!mIsReOpen) {
            mActingSingleAction = FotaSingleActionEnum.UNKNOWN;
            mActingDualAction = FotaDualActionEnum.UNKNOWN;
        }
    }

    /**
     * Converts stage command counts into a 0–100 value. For example, with 10 erase and 90 write
     * commands, the write stage spans 10 to 99. With writeCount 90, aRemainCmd 45 and aTotalCmd 0,
     * (90-45+0)/90 = 0.5, giving 10 + 0.5*89 = 54. If a file system update is also pending, that
     * is halved to 27, and it becomes 77 when only the file system path is set.
     */
    @Override
    protected final void notifyAppListenerProgress(AgentPartnerEnum aAgentPartner, ILorvevelFotaStage aStatus, int aTotalCmd, int aRemainCmd) {

        int convertedProgress = 0;
        int role = aAgentPartner.getId();

        StartPortion startPortion = getStartPortion(role, aStatus);
        // A negative start marks a stage that getStartPortion does not track, and no progress is
        // sent for it.
        if(startPortion.Start < 0) {
            return;
        }

        // Erase stages divide by the real erase command count taken from FotaStage for this role,
        // not by the count passed in.
        if (aStatus instanceof FotaStage_11_EraseFlashPartition || aStatus instanceof FotaStage_21_EraseFlashPartitionRelay){
            int realEreaseCount = FotaStage.getRealEraseCmdCount(role);
            convertedProgress = (int) (startPortion.Start + ((float)(realEreaseCount - aRemainCmd + aTotalCmd) / (float)realEreaseCount) * startPortion.TotalProgress);
        }
        else if(aStatus instanceof FotaStage_12_WriteFlash || aStatus instanceof FotaStage_22_WriteFlashRelay){
            int writeCount = FotaStage.getTotalWriteCmdCount(role);
            convertedProgress = (int) (startPortion.Start + ((float)((writeCount - aRemainCmd) + aTotalCmd) / (float)writeCount) * startPortion.TotalProgress);
        }
        else{
            // Stages with a fixed portion, such as the integrity and compare checks at (99, 1),
            // use the plain ratio of the two counts.
            convertedProgress = (int) (startPortion.Start + ((float)aTotalCmd / (float)aRemainCmd) * startPortion.TotalProgress);
        }

        // Progress is computed for every tracked stage, but it is forwarded only while a start or
        // file-system restore flow is acting.
        if(mActingDualAction == FotaDualActionEnum.StartFota || mActingDualAction == FotaDualActionEnum.RestoreNewFileSystem
                || mActingSingleAction == FotaSingleActionEnum.StartFota || mActingSingleAction == FotaSingleActionEnum.RestoreNewFileSystem) {
            // When both binary and file system must be sent, each transfer takes half the bar: the
            // binary fills 0–50 and a file-system-only transfer (no binary path) is moved to
            // 50–100.
            if (mIsNeedToUpdateFileSystem && (mFileSystemPath != null || this.isBackgroundMode())) {
                convertedProgress /= 2;
                if (mRightFilePath == null && mFileSystemPath != null)
                    convertedProgress += 50;
            }
            gLogger.d(TAG, "role:" + aAgentPartner + ", convertedProgress: " + convertedProgress);
            gLorvevelFotaExListenerMgr.notifyProgressChanged(aAgentPartner, convertedProgress);
        }

    }

    /**
     * Single-device state handling; in TWS mode it returns at once, because handleTwsQueriedStates
     * handles the pair.
     */
    @Override
    protected final void handleQueriedStates(int aState){
        gLogger.d(TAG, "handleQueriedStates()");
        gLogger.d(TAG, "queryState= " + aState);
        if(mIsTws){return;}
        switch (aState){
            // An idle manager with no acting action ignores this state. After a reset it marks
            // completion, and in any other case it starts a transfer.
            case 65535:
                if(!mIsBusy && FotaSingleActionEnum.UNKNOWN == mActingSingleAction) {
                    return;
                }
                if(FotaSingleActionEnum.Reset == mActingSingleAction){
                    notifySingleAction(FotaSingleActionEnum.FotaComplete);
                }
                else{
                    notifySingleAction(FotaSingleActionEnum.StartFota);
                }
                break;

            // The first query after start() begins a transfer. Later queries report the commit
            // action to base listeners and a finished transfer to the app.
            case 529:
                if(gIsStarting) {
                    gIsStarting = false;
                    notifySingleAction(FotaSingleActionEnum.StartFota);
                }
                else{
                    gLorvevel1562FotaListenerMgr.notifySingleAction(FotaSingleActionEnum.Commit);
                    gLorvevelFotaExListenerMgr.notifyTransferCompleted();
                }
                break;

            // Same pattern as the previous case, but it starts a file-system restore first and
            // reports Reset later.
            case 546:
                if(gIsStarting) {
                    gIsStarting = false;
                    notifySingleAction(FotaSingleActionEnum.RestoreNewFileSystem);
                }
                else{
                    gLorvevel1562FotaListenerMgr.notifySingleAction(FotaSingleActionEnum.Reset);
                    gLorvevelFotaExListenerMgr.notifyTransferCompleted();
                }
                break;

            case 258:
                gLorvevelFotaExListenerMgr.notifyError(FotaErrorEnum.DEVICE_CANCELLED_FOTA_FAIL);
                break;

            // Without a pending file system update, a reopened session queues a start-transaction
            // stage and waits for completion, and otherwise starts a transfer. With one pending,
            // both base listeners and this manager are told to restore.
            case 257:
                if(!mIsNeedToUpdateFileSystem) {
                    if(mIsReOpen) {
                        mStagesQueue.offer(new FotaStage_01_StartTranscation(this));
                        notifySingleAction(FotaSingleActionEnum.FotaComplete);
                    }
                    else{
                        notifySingleAction(FotaSingleActionEnum.StartFota);
                    }
                } else {
                    gLorvevel1562FotaListenerMgr.notifySingleAction(FotaSingleActionEnum.RestoreNewFileSystem);
                    notifySingleAction(FotaSingleActionEnum.RestoreNewFileSystem);
                }
                break;
            // Any unlisted state falls back to starting a transfer.
            default:
                notifySingleAction(FotaSingleActionEnum.StartFota);
                break;
        }
    }

    /**
     * TWS state handling acts only when agent and partner report the same state value; any
     * mismatch falls through to starting a transfer.
     */
    @Override
    protected final void handleTwsQueriedStates(){
        gLogger.d(TAG, "handleTwsQueriedStates()");
        gLogger.d(TAG, "mAgentFotaState= " + mAgentFotaState);
        gLogger.d(TAG, "mPartnerFotaState= " + mPartnerFotaState);
        gLogger.d(TAG, "mActingDualAction= " + mActingDualAction);
        if (mAgentFotaState == 257 && mPartnerFotaState == 257) {
            if(!mIsNeedToUpdateFileSystem) {
                if(mIsReOpen) {
                    // On reopen, a start-transaction stage is queued for the partner relay and
                    // then for the agent before completion is awaited.
                    mStagesQueue.offer(new FotaStage_01_StartTranscationRelay(this));
                    mStagesQueue.offer(new FotaStage_01_StartTranscation(this));
                    notifyDualAction(FotaDualActionEnum.FotaComplete);
                }
                else{
                    notifyDualAction(FotaDualActionEnum.StartFota);
                }
            } else {
                // When idle with no acting action, StartFota is only recorded and no transfer is
                // scheduled.
                if(!mIsBusy && FotaDualActionEnum.UNKNOWN == mActingDualAction) {
                    mActingDualAction = FotaDualActionEnum.StartFota;
                }
                else{
                    gLorvevel1562FotaListenerMgr.notifyDualAction(FotaDualActionEnum.RestoreNewFileSystem);
                    notifyDualAction(FotaDualActionEnum.RestoreNewFileSystem);
                }
            }
        }
        else if ((mAgentFotaState == 65535 && mPartnerFotaState == 65535)) {
            // An idle manager with no acting action ignores this state; after a reset it marks
            // completion instead of starting again.
            if(!mIsBusy && FotaDualActionEnum.UNKNOWN == mActingDualAction) {
                return;
            }
            if(FotaDualActionEnum.Reset == mActingDualAction){
                notifyDualAction(FotaDualActionEnum.FotaComplete);
                return;
            }
            notifyDualAction(FotaDualActionEnum.StartFota);
        }
        else if ((mAgentFotaState == 785 && mPartnerFotaState == 785)) {
            if(gIsStarting) {
                gIsStarting = false;
                notifyDualAction(FotaDualActionEnum.StartFota);
            }
            else {
                // Partner progress is set to 50 while a file system update is still due, because
                // the binary filled only the first half.
                if (mIsNeedToUpdateFileSystem)
                    gLorvevelFotaExListenerMgr.notifyProgressChanged(AgentPartnerEnum.PARTNER, 50);
                else
                    gLorvevelFotaExListenerMgr.notifyProgressChanged(AgentPartnerEnum.PARTNER, 100);
                gLorvevelFotaExListenerMgr.notifyTransferCompleted();
            }
        }
        else if ((mAgentFotaState == 802 && mPartnerFotaState == 802)) {
            if(gIsStarting) {
                gIsStarting = false;
                notifyDualAction(FotaDualActionEnum.RestoreNewFileSystem);
            }
            else {
                gLorvevelFotaExListenerMgr.notifyProgressChanged(AgentPartnerEnum.PARTNER, 100);
                gLorvevelFotaExListenerMgr.notifyTransferCompleted();
            }
        }
        else {
            notifyDualAction(FotaDualActionEnum.StartFota);
        }
    }

    /**
     * Bare FotaComplete is only recorded, and cleanup waits for the inner notifyCompleted. Commit
     * in background mode is held until startCommitProcess. A disallowed flash operation still
     * records the action but reports INTERRUPTED instead of scheduling.
     */
    final void notifySingleAction(final FotaSingleActionEnum actionEnum) {
        gLogger.d(TAG, "actionEnum= " + actionEnum);
        gLogger.d(TAG, "mActingSingleAction= " + mActingSingleAction);
        if(FotaSingleActionEnum.FotaComplete == actionEnum){
            mActingSingleAction = actionEnum;
            gLogger.d(TAG, "wait for reset FOTA state");
            return;
        }
        else if(FotaSingleActionEnum.Commit == actionEnum && this.isBackgroundMode()){
            gLogger.d(TAG, "wait for user trigger commit");
            return;
        }
        mActingSingleAction = actionEnum;
        gLogger.d(TAG, "mIsFlashOperationAllowed= " + mIsFlashOperationAllowed);
        if(!mIsFlashOperationAllowed){
            gLorvevelFotaExListenerMgr.notifyError(FotaErrorEnum.INTERRUPTED);
            return;
        }

        mFotaSingleSettings.actionEnum = mActingSingleAction;

        // Runs one second later on the main looper, reading paths and the acting action as they
        // are then, not as they were when the call was made.
        new Handler(mLorvevelLinker.getContext().getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                String filePath_R = null;
                // Only a restore with no binary path uses the file system image; every other
                // action is rewritten to StartFota with the binary path.
                if (mRightFilePath == null && FotaSingleActionEnum.RestoreNewFileSystem == mActingSingleAction) {
                    mLeftFilePath = null;
                    filePath_R = mFileSystemPath;
                }
                else {
                    mActingSingleAction = FotaSingleActionEnum.StartFota;
                    mFotaSingleSettings.actionEnum = mActingSingleAction;
                    filePath_R = mRightFilePath;
                }

                // A missing path ends the run with a log line only; no error is sent to the app.
                if(filePath_R == null){
                    gLogger.d(TAG, "FOTA file path is null!");
                    return;
                }

                startSingleFota(filePath_R, mFotaSingleSettings, AgentPartnerEnum.AGENT.getId());
            }
        }, 1000);
    }

    /**
     * Applies the same gating as notifySingleAction to the pair. The delayed run tests StartFota
     * on the argument but restore on the field, so a restore set during the delay is still
     * honoured.
     */
    final void notifyDualAction(final FotaDualActionEnum actionEnum) {
        gLogger.d(TAG, "notifyDualAction");
        gLogger.d(TAG, "actionEnum= " + actionEnum);
        gLogger.d(TAG, "mActingDualAction= " + mActingDualAction);
        gLogger.d(TAG, "gIsDoingCommit= " + FotaStage.gIsDoingCommit);
        if(FotaDualActionEnum.FotaComplete == actionEnum){
            mActingDualAction = actionEnum;
            gLogger.d(TAG, "wait for reset FOTA state");
            return;
        }
        else if(FotaDualActionEnum.TwsCommit == actionEnum && this.isBackgroundMode()){
            gLogger.d(TAG, "wait for user trigger commit");
            return;
        }
        mActingDualAction = actionEnum;
        gLogger.d(TAG, "mIsFlashOperationAllowed= " + mIsFlashOperationAllowed);
        if(!mIsFlashOperationAllowed){
            gLorvevelFotaExListenerMgr.notifyError(FotaErrorEnum.INTERRUPTED);
            return;
        }

        mFotaDualSettings.actionEnum = mActingDualAction;

        new Handler(mLorvevelLinker.getContext().getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                if (FotaDualActionEnum.StartFota == actionEnum || FotaDualActionEnum.RestoreNewFileSystem == mActingDualAction) {
                    gLogger.d(TAG, "mIsAgentRightSide = " + mIsAgentRightSide);
                    gLogger.d(TAG, "mActingDualAction = " + String.valueOf(mActingDualAction));
                    String filePath_R = null;
                    String filePath_L = null;
                    // A file-system-only restore sends the same file system image to both sides.
                    if (mRightFilePath == null && FotaDualActionEnum.RestoreNewFileSystem == mActingDualAction) {
                        mLeftFilePath = null;
                        filePath_R = mFileSystemPath;
                        filePath_L = mFileSystemPath;
                    }
                    else {
                        mActingDualAction = FotaDualActionEnum.StartFota;
                        mFotaDualSettings.actionEnum = mActingDualAction;
                        filePath_R = mRightFilePath;
                        filePath_L = mLeftFilePath;
                    }

                    gLogger.d(TAG, "filePath_R = " + filePath_R);
                    gLogger.d(TAG, "filePath_L = " + filePath_L);
                    if(filePath_R == null || filePath_L == null) {
                        gLogger.d(TAG, "Error: FilePath is null");
                        // A missing path during a restore that follows a commit is treated as the
                        // end of the update: state is cleared and the app is told the device
                        // rebooted.
                        if (FotaDualActionEnum.RestoreNewFileSystem == mActingDualAction && FotaStage.gIsDoingCommit) {
                            mActingDualAction = FotaDualActionEnum.UNKNOWN;
                            FotaStage.gIsDoingCommit = false;
                            gLorvevelFotaExListenerMgr.notifyAppListenerRebooted();
                            gLogger.d(TAG, "mActingDualAction= " + String.valueOf(mActingDualAction));
                        }
                    }
                    else{
                        FotaStage.gIsDoingCommit = false;
                        // The first path passed to startDualFota is always the image for the
                        // agent's side, so the right and left files are swapped when the agent is
                        // the left earbud.
                        if (mIsAgentRightSide) {
                            startDualFota(filePath_R, filePath_L, mFotaDualSettings);
                        } else {
                            startDualFota(filePath_L, filePath_R, mFotaDualSettings);
                        }
                    }
                }
            }
        }, 1000);
    }

    /**
     * Drops all app listeners and releases the linker resources held for the current address.
     */
    public final void close() {
        gLorvevelFotaExListenerMgr.clearAllListener();
        mLorvevelLinker.releaseResource(mBdAddr);
    }

    /**
     * Fans events out to the app-level listeners registered through addLorvevelFotaListener.
     */
    private LorvevelFotaExListenerMgr gLorvevelFotaExListenerMgr = new LorvevelFotaExListenerMgr();

    /**
     * Registered with the base in both constructors; turns base events into app notifications and
     * drives transfers from device-reported available actions.
     */
    Lorvevel1562FotaListener mLorvevel1562FotaListener = new Lorvevel1562FotaListener() {

        @Override
        public void notifyStatus(String aStatus) {
        }

        @Override
        public void notifyError(int aErrorCode, int aError1562Code, String aMessage) {
            gLorvevelFotaExListenerMgr.notifyError(aErrorCode, aError1562Code);
        }

        @Override
        public void notifyInterrupted(String message) {
            gLorvevelFotaExListenerMgr.notifyError(FotaErrorEnum.INTERRUPTED);
        }

        // Dual completion is checked before single completion and cancel. Each branch clears busy
        // state and file paths so the next start() begins fresh; any other acting action leaves
        // state untouched.
        @Override
        public void notifyCompleted(String aStatus) {
            gLogger.d(TAG, "mActingSingleAction= " + String.valueOf(mActingSingleAction));
            gLogger.d(TAG, "mActingDualAction= " + String.valueOf(mActingDualAction));
            if(FotaDualActionEnum.FotaComplete == mActingDualAction) {
                mIsBusy = false;
                mRightFilePath = null;
                mLeftFilePath = null;
                mFileSystemPath = null;
                FotaStage.gIsDoingCommit = false;
                mActingDualAction = FotaDualActionEnum.UNKNOWN;
                gLorvevelFotaExListenerMgr.notifyAppListenerRebooted();
                gLogger.d(TAG, "mActingDualAction= " + String.valueOf(mActingDualAction));
            }
            else if(FotaSingleActionEnum.FotaComplete == mActingSingleAction) {
                mIsBusy = false;
                mRightFilePath = null;
                mLeftFilePath = null;
                mFileSystemPath = null;
                FotaStage.gIsDoingCommit = false;
                mActingSingleAction = FotaSingleActionEnum.UNKNOWN;
                gLorvevelFotaExListenerMgr.notifyAppListenerRebooted();
                gLogger.d(TAG, "mActingSingleAction= " + String.valueOf(mActingSingleAction));
            }
            else if (FotaSingleActionEnum.Cancel == mActingSingleAction || FotaDualActionEnum.Cancel == mActingDualAction){
                mIsBusy = false;
                mRightFilePath = null;
                mLeftFilePath = null;
                mFileSystemPath = null;
                mActingSingleAction = FotaSingleActionEnum.UNKNOWN;
                mActingDualAction = FotaDualActionEnum.UNKNOWN;
                gLorvevelFotaExListenerMgr.notifyError(FotaErrorEnum.USER_CANCELLED);
            }
        }

        @Override
        public void onSingleFotaInfoUpdated(FotaSingleInfo aFotaSingleInfo) {
            // channel setting 2 means the agent is the right side
            boolean isRight = 2 == aFotaSingleInfo.agentAudioChannelSetting;
            gLorvevelFotaExListenerMgr.notifyAgentIsRight(isRight);
        }

        @Override
        public void onDualFotaInfoUpdated(FotaDualInfo aFotaDualInfo) {
            // Uses the same channel-setting rule as the single-device info.
            boolean isRight = 2 == aFotaDualInfo.agentAudioChannelSetting;
            gLorvevelFotaExListenerMgr.notifyAgentIsRight(isRight);
        }

        @Override
        public void onFileSystemVersionReceived(AgentPartnerEnum aAgentPartner, String aFileSystemVersionName) {

        }

        @Override
        public void onFileSystemTypeReceived(boolean aIsBinFile) {

        }

        @Override
        public void onBatteryStatusReceived(byte aAgentBattery, int aAgentCharging) {

        }


        @Override
        public void onProgressUpdated(String status, int cmdStatusCode, int remainingCmdCount, int realEreaseCmdCount, int totalCmdCount) {

        }

        // A device-reported single action goes through the same gating and delayed start as
        // queried states.
        @Override
        public void onAvailableSingleActionUpdated(FotaSingleActionEnum aAvailableAction) {
            notifySingleAction(aAvailableAction);
        }

        @Override
        public void onAvailableDualActionUpdated(FotaDualActionEnum aAvailableAction) {

        }

    };

    // attributes and methods for progress change listener
    class StartPortion{
        int Start;
        int TotalProgress;
        public StartPortion(int aStart, int aTotalProgress){
            Start = aStart;
            TotalProgress = aTotalProgress;
        }
    }

    /**
     * Splits 0–99 between erase and write in proportion to their command counts when there is more
     * than one erase command. For example, 20 erase and 80 write give erase (0, 20) and write (20,
     * 79). With one or zero erase commands, the write band is (0, 99) and erase stages get (-1,
     * 0), so their progress is skipped.
     */
    final StartPortion getStartPortion(int aRole, ILorvevelFotaStage aStatus){
        int startPortionForWrite = 0;
        if(FotaStage.getRealEraseCmdCount(aRole) > 1) {
            float realEreaseCount = FotaStage.getRealEraseCmdCount(aRole);
            float writeCount = FotaStage.getTotalWriteCmdCount(aRole);
            startPortionForWrite = (int) (realEreaseCount / (realEreaseCount + writeCount) * 100);
        }

        if((aStatus instanceof FotaStage_11_EraseFlashPartition) && FotaStage.getRealEraseCmdCount(aRole) > 1){
            return new StartPortion(0, startPortionForWrite);
        }
        else if(aStatus instanceof FotaStage_12_WriteFlash){
            return new StartPortion(startPortionForWrite, 99 - startPortionForWrite);
        }
        else if((aStatus instanceof FotaStage_21_EraseFlashPartitionRelay) && FotaStage.getRealEraseCmdCount(aRole) > 1){
            return new StartPortion(0, startPortionForWrite);
        }
        else if(aStatus instanceof FotaStage_22_WriteFlashRelay){
            return new StartPortion(startPortionForWrite, 99 - startPortionForWrite);
        }
        else if(aStatus instanceof FotaStage_04_CheckIntegrityStorage){
            return new StartPortion(99, 1);
        }
        else if(aStatus instanceof FotaStage_04_CheckIntegrityStorageRelay){
            return new StartPortion(99, 1);
        }
        else if(aStatus instanceof FotaStage_15_ComparePartitionFS){
            return new StartPortion(99, 1);
        }
        else if(aStatus instanceof FotaStage_25_ComparePartitionFSRelay){
            return new StartPortion(99, 1);
        }
        else{
            return new StartPortion(-1, 0);
        }
    }
}
