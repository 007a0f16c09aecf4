/*
 * Runs a firmware-over-the-air update for one device or a TWS pair on top of LorvevelRaceOtaMgr,
 * and reports to app listeners through gLorvevelFotaExListenerMgr. Callers supply the image with
 * setBinaryFile or setFilePath and then call start, which resets per-run flags, picks the packet
 * mode, and either queries the device at once or opens an SPP or GATT link. The overridden
 * handleQueriedStates and handleTwsQueriedStates turn queried device states into an action, and
 * notifySingleAction or notifyDualAction posts that action to the main looper after one second.
 * Stage progress is mapped onto one 0–100 scale by getStartPortion. Once mIsDoingCommit is set,
 * the next StartFota decision clears the images and reports a reboot instead of flashing again.
 */
package com.lorvevel.libfota155x;

import android.os.Handler;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.constant.FotaDualActionEnum;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaErrorMsg;
import com.lorvevel.libfota155x.constant.FotaSingleActionEnum;
import com.lorvevel.libfota155x.stage.FotaStage;
import com.lorvevel.libfota155x.stage.ILorvevelFotaStage;
import com.lorvevel.libfota155x.stage.common.FotaStage_00_CheckIntegrity;
import com.lorvevel.libfota155x.stage.forSingle.FotaStage_14_ErasePartition;
import com.lorvevel.libfota155x.stage.forSingle.FotaStage_15_WriteFlash;
import com.lorvevel.libfota155x.stage.forTws.FotaStage_24_TwsErasePartition;
import com.lorvevel.libfota155x.stage.forTws.FotaStage_25_TwsWriteFlash;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.libutils.Converter;

import java.util.HashMap;

/**
 * LorvevelFotaMgrEx indicates Lorvevel Fota(Firmware Over The Air)
 */
public class LorvevelFotaMgrEx extends LorvevelRaceOtaMgr {
    private static final String TAG = "LorvevelFotaMgrEx";
    /**
     * Image bytes per earbud; the first argument of setBinaryFile is stored as right. They are
     * used only when the matching file path is null, because paths are checked first.
     */
    private byte[] mRightBinayFile, mLeftBinayFile;
    private String mRightFilePath, mLeftFilePath;
    /**
     * Set by onAgentChannelReceived. Until then it stays false, so notifyDualAction treats the
     * left image as the agent's.
     */
    private boolean mIsAgentRightSide;

    /**
     * Last action chosen for a TWS or single run. notifyDualAction and notifySingleAction read it
     * so they do not start StartFota twice, and notifyAppListenerProgress reads it to decide
     * whether progress reaches the app.
     */
    private FotaDualActionEnum mActingDualAction = FotaDualActionEnum.UNKNOWN;
    private FotaSingleActionEnum mActingSingleAciton = FotaSingleActionEnum.UNKNOWN;

    private LinkParam mLinkParam;

    /**
     * Constructor
     *
     * @param myTag      the tag your module
     * @param linker     your LorvevelLinker instance
     * @param linkParam  the link parameter of your device
     */
    public LorvevelFotaMgrEx(String myTag, LorvevelLinker linker, LinkParam linkParam) {
        super(myTag, linker);
        mLinkParam = linkParam;
        // Field initializers run after super() returns, so mLorvevelFotaListener is already
        // non-null when it is registered here under TAG; destroy removes it with the same tag.
        addListener(TAG, mLorvevelFotaListener);
    }

    public final LinkParam getLinkParam(){
        return mLinkParam;
    }

    /**
     * Start fota; the device is connected first if it is not connected yet
     *
     * @param clientLinkParam the link parameter of your customer device
     * @param batteryThreshold The threshold battery level to start Fota
     * @param isLongPacketMode true for long packet mode
     * @param isTws          true for Tws
     */
    public final void start(final LinkParam clientLinkParam, final int batteryThreshold, final boolean isLongPacketMode, final boolean isTws, final boolean isBattThrdByMmi) {
        // Delegates with 2048 as the packet size, which the overload below never reads.
        start(clientLinkParam, batteryThreshold, isLongPacketMode, isTws, isBattThrdByMmi, 2048);
    }

    /**
     * Start fota; the device is connected first if it is not connected yet
     *
     * @param linkParam      the link parameter of your customer device
     * @param batteryThreshold The threshold battery level to start Fota
     * @param isLongPacketMode true for long packet mode
     * @param isTws          true for Tws
     * @param dataPacketSize data packet size (not used)
     */
    final void start(final LinkParam linkParam, final int batteryThreshold, final boolean isLongPacketMode, final boolean isTws, final boolean isBattThrdByMmi, final int dataPacketSize) {
        gLogger.d(TAG, "start()");
        // Every per-run flag and counter is reset before connecting, so a new start never sees
        // role-switch, commit or cancel state left over from an earlier run.
        mBdAddr = linkParam.getLinkAddress();
        mIsTws = isTws;
        mFotaDualSettings.batteryThreshold = batteryThreshold;
        mFotaSingleSettings.batteryThreshold = batteryThreshold;
        mBatteryThrd = batteryThreshold;
        mActingDualAction = FotaDualActionEnum.UNKNOWN;
        mActingSingleAciton = FotaSingleActionEnum.UNKNOWN;
        mCounterForRHO = 0;
        mIsDoingRoleSwitch = false;
        mIsRoleSwitchComplete = false;
        mIsDoingCommit = false;
        mIsCancledDuringRoleSwitch = false;

        // Long packet mode sends 3 commands with a 200 ms delay and a 200 ms program interval, and
        // turns off active preparation. Normal mode uses no delay, a zero interval and active
        // preparation.
        if (isLongPacketMode) {
            enableLongPacketMode(true);
            setLongPacketCmdCount(3);
            setLongPacketCmdDelay(200);
            enableSingleActiveFotaPreparation(false);
            enableTwsActiveFotaPreparation(false);
            mFotaSingleSettings.programInterval = 200;
            mFotaDualSettings.programInterval = 200;
        } else {
            enableLongPacketMode(false);
            setLongPacketCmdCount(3);
            setLongPacketCmdDelay(0);
            enableSingleActiveFotaPreparation(true);
            enableTwsActiveFotaPreparation(true);
            mFotaSingleSettings.programInterval = 0;
            mFotaDualSettings.programInterval = 0;
        }

        // The stage queue is renewed and mIsBusy is raised before any device traffic.
        renewStageQueue();
        mIsBusy = true;
        // An already connected address is queried straight away. Otherwise a link is opened with
        // mHostStateListener registered under TAG.
        if (mLorvevelLinker.isConnected(mBdAddr)) {
            queryAfterConnected();
        } else {
            final HashMap<String, HostStateListener> hostStateListener = new HashMap<>();
            hostStateListener.put(TAG, mHostStateListener);

            // Only SPP and GATT_LE are handled. Any other link type leaves mAbstractHost unchanged
            // and opens no connection here.
            switch (linkParam.getLinkType()) {
                case SPP: {
                    mAbstractHost = mLorvevelLinker.connect((SppLinkParam) linkParam, hostStateListener);
                    break;
                }
                case GATT_LE: {
                    mAbstractHost = mLorvevelLinker.connect((GattLinkParam) linkParam, hostStateListener);
                    break;
                }
            }
        }
    }

    /**
     * Start commit to reboot the target side
     *
     * @param batteryThrd battery threshold
     */
    public final void startCommitProcess(final int batteryThrd) {
        gLogger.d(TAG, "startCommitProcess: batteryThrd= " + batteryThrd);
        // In single mode the acting action is set to Commit before the commit starts. The next
        // notifySingleAction therefore does not return early on StartFota and can reach the
        // mIsDoingCommit reset. Listeners get notifyCompleted as soon as the commit is issued, and
        // progress reporting goes back to the agent role.
        if (mIsTws) {
            startTwsCommit(batteryThrd);
        } else {
            mActingSingleAciton = FotaSingleActionEnum.Commit;
            startSingleCommit(batteryThrd);
        }
        gLorvevelFotaExListenerMgr.notifyCompleted();
        mProgressRoleIndex = AgentPartnerEnum.AGENT;
    }

    /**
     * Start commit to reboot the target side
     */
    public final void startCommitProcess() {
        gLogger.d(TAG, "startCommitProcess()");
        if (mIsTws) {
            startTwsCommit();
        } else {
            mActingSingleAciton = FotaSingleActionEnum.Commit;
            startSingleCommit();
        }
        gLorvevelFotaExListenerMgr.notifyCompleted();
        mProgressRoleIndex = AgentPartnerEnum.AGENT;
    }

    /**
     * Set bin files for dfu
     *
     * @param singleBinFile bin file for the single device or the right side
     * @param secoundBinFile bin file for the left side
     */
    public final void setBinaryFile(final byte[] singleBinFile, final byte[] secoundBinFile) {
        // Stores the arrays as given, with no copy and no null check. A null pair makes
        // notifyDualAction log an error instead of starting.
        mRightBinayFile = singleBinFile;
        mLeftBinayFile = secoundBinFile;

    }

    /**
     * Set file path for single dfu
     *
     * @param rightFilePath file path in bin file for single device
     */
    public final void setFilePath(final String rightFilePath) {
        // Only the right path is set, and the left path keeps any earlier value.
        // notifySingleAction uses this path before mRightBinayFile.
        mRightFilePath = rightFilePath;
    }

    /**
     * Set file path for Tws dfu
     *
     * @param rightFilePath file path of the bin file for the right side
     * @param leftFilePath file path of the bin file for the left side
     */
    public final void setFilePath(final String rightFilePath, final String leftFilePath) {
        // Both paths must be non-null for notifyDualAction to use them. Otherwise it falls back to
        // the byte arrays.
        mRightFilePath = rightFilePath;
        mLeftFilePath = leftFilePath;
    }

    /**
     * Add message listener
     *
     * @param tag          Tag of your owner object
     * @param lorvevelLinkerLitener input your LorvevelFotaExListener
     */
    public final void addLorvevelFotaListener(final String tag, final LorvevelFotaExListener lorvevelLinkerLitener) {
        gLorvevelFotaExListenerMgr.addListener(tag, lorvevelLinkerLitener);
    }

    /**
     * Remove message listener
     *
     * @param tag Tag of your owner object
     */
    public final void removeLorvevelFotaListener(final String tag) {
        gLorvevelFotaExListenerMgr.removeListener(tag);
    }

    /**
     * Destroy fota instance
     */
    @Override
    public final void destroy() {
        gLogger.d(TAG, "destroy()");
        // The base teardown runs first. The internal listener and then all app listeners are
        // dropped, so no callback reaches the app afterwards.
        super.destroy();
        removeListener(TAG);
        gLorvevelFotaExListenerMgr.clearListener();
    }

    /**
     * Enable active fota mode
     *
     * @param isActive true to enable active mode
     *
     */
    public final void setActiveMode(final boolean isActive) {
        gLogger.d(TAG, "setActiveMode: " + isActive);

        // Inactive mode applies the long packet settings (3 commands, 200 ms delay). Active mode
        // turns long packets off with zero count and delay. Unlike start, this leaves
        // programInterval unchanged.
        if (!isActive) {
            enableLongPacketMode(true);
            setLongPacketCmdCount(3);
            setLongPacketCmdDelay(200);
            enableSingleActiveFotaPreparation(false);
            enableTwsActiveFotaPreparation(false);
        } else {
            enableLongPacketMode(false);
            setLongPacketCmdCount(0);
            setLongPacketCmdDelay(0);
            enableSingleActiveFotaPreparation(true);
            enableTwsActiveFotaPreparation(true);
        }
    }

    /**
     * Look up idx to get error message
     *
     * @param idx index of the FotaErrorEnum value
     */
    public final String findErrorMsg(int idx) {
        // idx is an ordinal into FotaErrorEnum. For example, with 10 constants idx 12 returns
        // "Unknown Error". A negative idx passes the check, and errors[idx] throws
        // ArrayIndexOutOfBoundsException.
        FotaErrorEnum[] errors = FotaErrorEnum.values();
        String findError = "Unknown Error";
        if (idx < errors.length) {
            findError = FotaErrorMsg.findErrorMsg(errors[idx]);
        }
        return findError;
    }

    /**
     * Cancel upgrading process
     */
    @Override
    public final void cancel() {
        gLogger.d(TAG, "Cancel()");
        super.cancel();
    }

    @Override
    protected final void handleTwsQueriedStates() {
        gLogger.d(TAG, "handleTwsQueriedStates()");
        gLogger.d(TAG, "mAgentFotaState= " + mAgentFotaState);
        gLogger.d(TAG, "mPartnerFotaState= " + mPartnerFotaState);

        //Tws start to doing fota
        if (mAgentFotaState == 65535 && mPartnerFotaState == 65535) {
            notifyDualAction(FotaDualActionEnum.StartFota);

        } else if (mAgentFotaState == 65535 && mPartnerFotaState == 785) {
            notifyDualAction(FotaDualActionEnum.StartFota);

        } else if (mAgentFotaState == 257 && mPartnerFotaState == 257) {
            notifyDualAction(FotaDualActionEnum.StartFota);

        } else if (mAgentFotaState == 257 && mPartnerFotaState == 785) {
            notifyDualAction(FotaDualActionEnum.StartFota);

        } else if (mAgentFotaState == 785 && mPartnerFotaState == 785) {
            // When both sides report 785 during a StartFota run, the ping timer starts and
            // TwsCommit is chosen. Any other acting action leads to StartFota instead.
            if (mActingDualAction == FotaDualActionEnum.StartFota) {
                startPingTimerTask();
                notifyDualAction(FotaDualActionEnum.TwsCommit);
            } else {
                notifyDualAction(FotaDualActionEnum.StartFota);
            }

        } else if (mAgentFotaState == 785) {
            // only the agent is in state 785: switch roles
            mIsBusy = true;
            notifyDualAction(FotaDualActionEnum.RoleSwitch);

        } else if (mAgentFotaState != 785 && mPartnerFotaState == 785) {
            notifyDualAction(FotaDualActionEnum.StartFota);

        } else if (mAgentFotaState == 513 && mPartnerFotaState == 513) {
            notifyDualAction(FotaDualActionEnum.StartFota);

        } else if (mAgentFotaState == 513 && mPartnerFotaState == 785) {
            notifyDualAction(FotaDualActionEnum.StartFota);

        } else if (mAgentFotaState == 784 && mPartnerFotaState == 785) {
            notifyDualAction(FotaDualActionEnum.StartFota);

        } else {
            notifyDualAction(FotaDualActionEnum.StartFota);
        }
    }

    @Override
    protected final void handleQueriedStates() {
        gLogger.d(TAG, "handleQueriedStates()");
        gLogger.d(TAG, "mHistoryState= " + mHistoryState);
        // Any history state other than 529 goes to notifySingleAction. 529 skips flashing, starts
        // the ping timer and reports the transfer as complete.
        if (mHistoryState != 529) {
            notifySingleAction();
        } else {
            startPingTimerTask();
            gLorvevelFotaExListenerMgr.notifyTransferCompleted();
        }
    }

    @Override
    protected final void notifyAppListenerProgress(AgentPartnerEnum role, ILorvevelFotaStage fotaStage, int progress, int dataLen) {
        // A Start of -1 from getStartPortion means the stage has no share of the bar, and nothing
        // is reported.
        StartPortion startPortion = getStartPortion(fotaStage);

        if (startPortion.Start >= 0) {
            int overAllProgress;
            if (fotaStage instanceof FotaStage_24_TwsErasePartition) {
                // For erase and write stages, dataLen is the number of commands this call covers
                // and progress is how many of them are done. Commands outside dataLen count as
                // already handled. For example, with 180 writes in total, dataLen 90, progress 45
                // and a portion of (10, 89), 45 + 90 = 135 and 10 + 135/180 × 89 = 76.75, which
                // truncates to 76.
                int leftEraseCount = FotaStage.gRealEraseCmdCount - dataLen;
                int overallHandledCount = progress + leftEraseCount;
                overAllProgress = (int) (startPortion.Start + ((float) overallHandledCount / (float) FotaStage.gRealEraseCmdCount) * startPortion.TotalProgress);

            } else if (fotaStage instanceof FotaStage_25_TwsWriteFlash) {
                int leftWriteCount = FotaStage.gTotalWriteCmdCount - dataLen;
                int overallHandledCount = progress + leftWriteCount;
                overAllProgress = (int) (startPortion.Start + ((float) overallHandledCount / (float) FotaStage.gTotalWriteCmdCount) * startPortion.TotalProgress);

            } else if (fotaStage instanceof FotaStage_14_ErasePartition) {
                int leftEraseCount = FotaStage.gRealEraseCmdCount - dataLen;
                int overallHandledCount = progress + leftEraseCount;
                overAllProgress = (int) (startPortion.Start + ((float) overallHandledCount / (float) FotaStage.gRealEraseCmdCount) * startPortion.TotalProgress);

            } else if (fotaStage instanceof FotaStage_15_WriteFlash) {
                int leftWriteCount = FotaStage.gTotalWriteCmdCount - dataLen;
                int overallHandledCount = progress + leftWriteCount;
                overAllProgress = (int) (startPortion.Start + ((float) overallHandledCount / (float) FotaStage.gTotalWriteCmdCount) * startPortion.TotalProgress);
            } else {
                // Other stages scale progress/dataLen inside their own portion. For the integrity
                // check, 50 of 100 gives 99 + 0.5 × 1 = 99.5, which truncates to 99.
                overAllProgress = (int) (startPortion.Start + ((float) progress / (float) dataLen) * startPortion.TotalProgress);
            }

            gLogger.d(TAG,"over-all progress: " + overAllProgress + ", " + fotaStage.getClass().getSimpleName());
            // Progress is forwarded only while a StartFota or TwsCommit run is acting. Stage
            // events during a role switch or commit are logged only.
            if (mActingDualAction == FotaDualActionEnum.StartFota || mActingDualAction == FotaDualActionEnum.TwsCommit || mActingSingleAciton == FotaSingleActionEnum.StartFota) {
                gLorvevelFotaExListenerMgr.notifyProgressChanged(role, overAllProgress);
            }
        }
    }

    @Override
    protected final void queryAfterConnected() {
        gLogger.d(TAG, "queryAfterConnected()");
        if (mIsTws) {
            queryDualFotaInfo();
        } else {
            querySingleFotaInfo();
        }
    }

    @Override
    protected final void checkRspForNotifyApp(byte[] rspData, int type, int raceId, int statusIndex) {
        // Only responses with type 93 and race id 3287 are forwarded. The byte at statusIndex is
        // passed to the app as the RHO status.
        if (type == 93 && raceId == 3287) {//RHO event
            gLogger.d(TAG, "RHO resp: " + Converter.byte2HexStr(rspData));
            byte status = rspData[statusIndex];
            gLorvevelFotaExListenerMgr.notifyRhoNotification(status);
        }
    }

    final void notifySingleAction() {
        gLogger.d(TAG, "mActingSingleAciton= " + mActingSingleAciton);
        gLogger.d(TAG, "mIsDoingCommit= " + mIsDoingCommit);
        // A repeated query during a run returns here, so flashing is not restarted.
        if (FotaSingleActionEnum.StartFota == mActingSingleAciton) {
            return;
        }

        // With a commit in progress, the next decision ends the run: busy is cleared, all image
        // references are dropped, the action is reset, and listeners are told the device rebooted.
        if (mIsDoingCommit) {
            mIsBusy = false;
            mIsDoingCommit = false;
            mRightFilePath = null;
            mLeftFilePath = null;
            mRightBinayFile = null;
            mLeftBinayFile = null;
            mActingSingleAciton = FotaSingleActionEnum.UNKNOWN;
            gLorvevelFotaExListenerMgr.notifyAppListenerRebooted();
            gLogger.d(TAG, "mActingSingleAciton= " + mActingSingleAciton);
            return;
        } else {
            // StartFota is recorded before the flash check, so if flash operations are not
            // allowed, later calls also return at the first check until start resets the action.
            mActingSingleAciton = FotaSingleActionEnum.StartFota;
        }

        gLogger.d(TAG, "mIsFlashOperationAllowed= " + mIsFlashOperationAllowed);
        if (!mIsFlashOperationAllowed) {
            return;
        }
        // The Runnable reads the path and byte fields when it runs, one second later, not when it
        // is posted. The path wins when both a path and bytes are set.
        final Handler gMainHandler = new Handler(mLorvevelLinker.getContext().getMainLooper());
        gMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRightFilePath != null) {
                    startSingleFota(mRightFilePath, mFotaSingleSettings);
                } else if (mRightBinayFile != null) {
                    startSingleFota(mRightBinayFile, mFotaSingleSettings);
                }
            }
        }, 1000);

    }

    final void notifyDualAction(final FotaDualActionEnum actionEnum) {
        gLogger.d(TAG, "notifyDualAction");
        gLogger.d(TAG, "actionEnum= " + actionEnum);
        gLogger.d(TAG, "mActingDualAction= " + mActingDualAction);
        gLogger.d(TAG, "mIsDoingCommit= " + mIsDoingCommit);
        // Only a repeated StartFota is dropped. RoleSwitch and TwsCommit can be re-posted, and any
        // of them replaces a previous StartFota.
        if (FotaDualActionEnum.StartFota == mActingDualAction && FotaDualActionEnum.StartFota == actionEnum) {
            return;
        }
        // The commit reset happens only on an incoming StartFota. A TwsCommit or RoleSwitch that
        // arrives during a commit is recorded and posted as usual.
        if (mIsDoingCommit && FotaDualActionEnum.StartFota == actionEnum) {
            mIsBusy = false;
            mIsDoingCommit = false;
            mRightFilePath = null;
            mLeftFilePath = null;
            mRightBinayFile = null;
            mLeftBinayFile = null;
            mActingDualAction = FotaDualActionEnum.UNKNOWN;
            gLorvevelFotaExListenerMgr.notifyAppListenerRebooted();
            gLogger.d(TAG, "mActingDualAction= " + mActingDualAction);
            return;
        } else {
            mActingDualAction = actionEnum;
        }

        gLogger.d(TAG, "mIsFlashOperationAllowed= " + mIsFlashOperationAllowed);
        if (!mIsFlashOperationAllowed) {
            return;
        }

        final Handler gMainHandler = new Handler(mLorvevelLinker.getContext().getMainLooper());
        gMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (FotaDualActionEnum.StartFota == actionEnum) {
                    gLogger.d(TAG, "mIsAgentRightSide = " + mIsAgentRightSide);
                    // startDualFota gets the agent's image first. For example, if the agent
                    // reported the left side, the call becomes (left, right).
                    if (mRightFilePath != null && mLeftFilePath != null) {
                        if (mIsAgentRightSide) {
                            startDualFota(mRightFilePath, mLeftFilePath, mFotaDualSettings);
                        } else {
                            startDualFota(mLeftFilePath, mRightFilePath, mFotaDualSettings);
                        }

                    } else if (mRightBinayFile != null && mLeftBinayFile != null) {
                        if (mIsAgentRightSide) {
                            startDualFota(mRightBinayFile, mLeftBinayFile, mFotaDualSettings);
                        } else {
                            startDualFota(mLeftBinayFile, mRightBinayFile, mFotaDualSettings);
                        }

                    } else {
                        gLogger.d(TAG, "Error: both FilePath and BinayFile are null");
                    }

                } else if (FotaDualActionEnum.TwsCommit == actionEnum) {
                    // TwsCommit reports the partner at 100 before signalling transfer completion,
                    // so the bar finishes before the completion callback.
                    gLorvevelFotaExListenerMgr.notifyProgressChanged(AgentPartnerEnum.PARTNER, 100);
                    gLorvevelFotaExListenerMgr.notifyTransferCompleted();

                } else if (FotaDualActionEnum.RoleSwitch == actionEnum) {
                    doRoleSwitch();

                }
            }
        }, 1000);
    }

    final StartPortion getStartPortion(ILorvevelFotaStage fotaStage) {
        int eraseProgrAvg = 0;
        // The erase share is the erase count over all erase and write commands, as a percent. For
        // example, 20 erase and 180 write commands give (int)(20/200 × 100) = 10, so erase covers
        // 0–10, write covers 10–99 and the integrity check covers 99–100. With one erase command
        // or fewer, the share is 0 and erase stages get Start -1, so they report nothing.
        if (FotaStage.gRealEraseCmdCount > 1) eraseProgrAvg = (int) ((float) FotaStage.gRealEraseCmdCount / (FotaStage.gTotalWriteCmdCount + (float) FotaStage.gRealEraseCmdCount) * 100);

        if (fotaStage instanceof FotaStage_24_TwsErasePartition && FotaStage.gRealEraseCmdCount > 1) {
            return new StartPortion(0, eraseProgrAvg);

        } else if (fotaStage instanceof FotaStage_25_TwsWriteFlash) {
            return new StartPortion(eraseProgrAvg, 99 - eraseProgrAvg);

        } else if (fotaStage instanceof FotaStage_00_CheckIntegrity) {
            return new StartPortion(99, 1);
        } else if (fotaStage instanceof FotaStage_14_ErasePartition && FotaStage.gRealEraseCmdCount > 1) {
            return new StartPortion(0, eraseProgrAvg);

        } else if (fotaStage instanceof FotaStage_15_WriteFlash) {
            return new StartPortion(eraseProgrAvg, 99 - eraseProgrAvg);
        } else {
            return new StartPortion(-1, 0);
        }
    }

    /**
     * Start is the percent where a stage's portion begins, and TotalProgress is how many percent
     * it spans. A Start below 0 marks a stage that is not shown.
     */
    class StartPortion {
        int Start;
        int TotalProgress;

        public StartPortion(int start, int totalProgress) {
            this.Start = start;
            this.TotalProgress = totalProgress;
        }
    }
    /**
     * Public fan-out to app listeners. addLorvevelFotaListener and removeLorvevelFotaListener
     * manage it, and destroy clears it.
     */
    public LorvevelFotaExListenerMgr gLorvevelFotaExListenerMgr = new LorvevelFotaExListenerMgr();

    /**
     * Bridges base-class callbacks to the app. Only errors, interruption, low battery, the agent
     * side and RHO notices are forwarded, and the other callbacks do nothing.
     */
    LorvevelFotaListener mLorvevelFotaListener = new LorvevelFotaListener(){
        @Override
        public void notifyError(int errorCode, int param, String errorPath) {
            // errorPath is not passed on. Listeners receive only the code and the parameter.
            gLorvevelFotaExListenerMgr.notifyError(errorCode, param);
        }

        @Override
        public void notifyInterrupted(String extra) {
            // The interruption text is dropped, and the app sees the generic INTERRUPTED error.
            gLorvevelFotaExListenerMgr.notifyError(FotaErrorEnum.INTERRUPTED);
        }

        @Override
        public void notifyBatterLevelLow() {
            gLorvevelFotaExListenerMgr.notifyError(FotaErrorEnum.BATTERY_LOW);
        }

        @Override
        public void notifyStatus(String status) {

        }

        @Override
        public void notifyCompleted(String filePath) {

        }

        @Override
        public void notifyPartnerTransferComplete() {

        }

        @Override
        public void notifyStateEnum(byte stateEnum, String strState,int percentage) {

        }

        @Override
        public void onAgentChannelReceived(boolean isRightSide) {
            // The side is stored before the app is told, so a StartFota posted later picks the
            // image order from this value.
            mIsAgentRightSide = isRightSide;
            gLogger.d(TAG, "onAgentChannelReceived: mIsAgentRightSide = " + mIsAgentRightSide);
            gLorvevelFotaExListenerMgr.notifyAgentIsRight(mIsAgentRightSide);
        }

        @Override
        public void onAvailableSingleActionUpdated(FotaSingleActionEnum singleAction) {

        }

        @Override
        public void onAvailableDualActionUpdated(FotaDualActionEnum dualAction) {

        }

        @Override
        public void onModelNameReceived(String modelName) {

        }

        @Override
        public void onVersionReceived(byte UiVersionType, String firmwareVersionName) {

        }

        @Override
        public void onBatteryStatusReceived(byte batteryStatus, int batteryValue) {

        }

        @Override
        public void onRhoNotification(int status) {
            // RHO status can reach the app both from this callback and from checkRspForNotifyApp.
            gLorvevelFotaExListenerMgr.notifyRhoNotification(status);
        }

        @Override
        public void onProgressUpdated(String message, int currentIndex, int totalStage, int currStageStatus, int currProgress, int totalProgress) {

        }
    };
}
