/*
 * Drives a firmware-over-the-air upgrade of a dual-chip relay device through a
 * LorvevelFotaMgr1568Relay manager, adapting its callbacks to the SDK's LorvevelFOTAControl API.
 * Construction picks a GATT or SPP link parameter from the device's preferred protocol and then
 * builds and wires the manager, so preInit must run before doMgrInit. requestDFUInfo,
 * startDataTransfer, stopDataTransfer and applyNewFirmware each serialize on one ReentrantLock,
 * and requestDFUInfo also blocks on mFlowLock until the version callback composes a FotaInfo or a
 * timeout elapses. Manager callbacks update the SDK's gFotaStatus, gIsFotaRunning and
 * gIsRoleSwitching flags and fan status and progress out to the start listener, then to the
 * registered listener queue. Before a start, the headers of the bin files are parsed and their IC
 * name is checked against expected product categories.
 */
package com.lorvevel.sdk;

import android.os.Handler;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.LorvevelFotaListener;
import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568;
import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568Relay;
import com.lorvevel.libfota1568.fota.OnLorvevelFotaStatusClientAppListener;
import com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum;
import com.lorvevel.libfota1568.fota.actionEnum.SingleActionEnum;
import com.lorvevel.libfota1568.fota.fotaInfo.DualFotaInfo;
import com.lorvevel.libfota1568.fota.fotaInfo.SingleFotaInfo;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.RofsInfo;
import com.lorvevel.sdk.api.utils.ChipType;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.FotaStatus;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

// Firmware upgrade control for AB158x relay (dual chip) devices
public class AB1568RelayFotaControl implements LorvevelFOTAControl {

    protected String TAG = AB1568RelayFotaControl.class.getSimpleName();

    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    LorvevelSDK mLorvevelSDK;
    LorvevelDevice mLorvevelDevice;
    LorvevelLinker mLorvevelLinker;
    LorvevelConnector mLorvevelConnector;
    /**
     * Listener passed to the most recent startDataTransfer; notifyFotaStatus and
     * notifyFotaProgress call it before any queued listener.
     */
    LorvevelFOTAStatusListener mLorvevelFOTAStatusListener;

    protected LinkParam mLinkParam;
    /**
     * Listeners added through registerOTAStatusListener; the code also synchronizes on this queue
     * so the contains-then-add/remove checks and the notification loops do not interleave.
     */
    ConcurrentLinkedQueue<LorvevelFOTAControl.LorvevelFOTAStatusListener> mFotaStatusListenerQueue;
    LorvevelFotaMgr1568 mLorvevelFotaMgr1568;
    LorvevelFotaMgr1568Relay mLorvevelFotaMgr1568Relay;

    // 5s
    private final int API_TIMEOUT = 5000;
    /**
     * Serializes the public blocking APIs; each one tries a non-blocking tryLock first and then a
     * timed tryLock, and if both fail it skips its body and returns its default result.
     */
    ReentrantLock mUnfairLocker = new ReentrantLock();
    /**
     * Filled per side by onVersionReceived and reset to null by requestDFUInfo; both must be
     * non-null before a dual FotaInfo is built.
     */
    String mLeftVersion;
    String mRightVersion;
    /**
     * Result of requestDFUInfo, written by onVersionReceived under mFlowLock.
     */
    FotaInfo mFotaInfo;

    /**
     * Set by onAgentChannelReceived; decides which side a version report belongs to. It stays
     * false (agent on the left) until that callback arrives.
     */
    private boolean mAgentIsRightSide = false;
    /**
     * Combined 0-100 progress across both sides, computed by updateProgress and reset to 0 by
     * doMgrStartFOTA.
     */
    protected int mCurrentProgress = 0;
    /**
     * True for dual (synchronized) FOTA. requestDFUInfo(target) clears it, and it then stays false
     * for later requestDFUInfo() calls until startDataTransfer sets it from the settings.
     */
    protected boolean mIsMCSyncFOTA = true;

    /**
     * Monitor that requestDFUInfo waits on; onVersionReceived and stopDataTransfer notify it.
     */
    private Object mFlowLock = new Object();
    /**
     * Handed to the manager's setBackgroundModCmdCount on every start; it stays 1 unless the
     * three-argument constructor sets it.
     */
    protected int mCmdCount = 1;


    /**
     * Constructor of AB1568RelayFotaControl
     *
     * @param mLorvevelSDK
     * @param mLorvevelConnector
     */
    public AB1568RelayFotaControl(LorvevelSDK mLorvevelSDK, LorvevelConnector mLorvevelConnector) {
        // preInit must run first because doMgrInit reads the device, linker and link parameter
        // that preInit fills in.
        this.mLorvevelSDK = mLorvevelSDK;
        this.mLorvevelConnector = mLorvevelConnector;
        preInit();
        doMgrInit();
    }

    /**
     * Constructor of AB1568RelayFotaControl
     * Should be called when background mode use
     */
    public AB1568RelayFotaControl(LorvevelSDK mLorvevelSDK, LorvevelConnector mLorvevelConnector, int cmdCount) {
        this.mLorvevelSDK = mLorvevelSDK;
        this.mLorvevelConnector = mLorvevelConnector;
        // Stored before init so that doMgrStartFOTA passes this count on every later start.
        this.mCmdCount = cmdCount;
        preInit();
        doMgrInit();
    }

    public final LorvevelFotaMgr1568Relay getLorvevelFotaMgr1568Realy() {
        return mLorvevelFotaMgr1568Relay;
    }

    /**
     * Executes before the FOTA task starts
     */
    final void preInit() {
        // Device and linker come from the connector; the protocol check below dereferences the
        // device, so a null device throws here.
        mLorvevelDevice = mLorvevelConnector.getDevice();
        mLorvevelLinker = mLorvevelConnector.getLorvevelLinker();
        // A new queue per instance, so listeners registered on an earlier control are not carried
        // over.
        mFotaStatusListenerQueue = new ConcurrentLinkedQueue<>();

        // BLE and LE Audio devices get a GATT link; every other protocol falls back to SPP on the
        // same target address.
        if (mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE || mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA) {
            // The GATT parameter also carries the related device MAC and a connection priority of
            // 0; SPP gets only the target address.
            GattLinkParam param = new GattLinkParam(mLorvevelDevice.getTargetAddr());
            /************separate bredr and ble devices************/
            param.setRelatedAddress(mLorvevelDevice.getRelatedDeviceMAC());
            /**************************************************************/
            param.setConnectionPriority(0);
            mLinkParam = param;
        } else {
            mLinkParam = new SppLinkParam(mLorvevelDevice.getTargetAddr());
        }
    }

    protected final void doMgrInit() {
        // Depends on preInit having set mLinkParam, mLorvevelLinker and mLorvevelDevice first.
        mLorvevelFotaMgr1568Relay = new LorvevelFotaMgr1568Relay(mLorvevelLinker, mLinkParam);
        // The address is set again in doMgrStartFOTA just before each start.
        mLorvevelFotaMgr1568Relay.setBdAdress(mLorvevelDevice.getTargetAddr());
        // Both listener fields are initialized before the constructor body runs, so they are
        // already non-null when registered here.
        mLorvevelFotaMgr1568Relay.registerLorvevelOtaListener(mLorvevelFotaListener);
        mLorvevelFotaMgr1568Relay.registerListener(mOnLorvevelFotaStatusClientAppListener);
    }

    /**
     * Gets the target device
     * @return mLorvevelDevice
     */
    @Override
    public final LorvevelDevice getDevice() {
        return mLorvevelDevice;
    }

    /**
     * Gets the FOTA status
     * @return mLorvevelSDK.gFotaStatus
     */
    @Override
    public final FotaStatus getOTAStatus() {
        // Status lives on the SDK object rather than on this control, and every callback in this
        // class writes it there.
        return mLorvevelSDK.gFotaStatus;
    }

    /**
     * Gets the current progress
     * @return mCurrentProgress
     */
    @Override
    public final int getCurrentProgress() {
        // Holds the last value computed by updateProgress; onTransferCompleted notifies 100
        // without updating it.
        return mCurrentProgress;
    }

    protected final void doMgrGetFwVersion() {
        // Asynchronous: versions come back through onVersionReceived, one report per side in dual
        // mode.
        mLorvevelFotaMgr1568Relay.getSingleFwVersion();
    }

    /**
     * Registering Firmware info from device
     * Blocking API, wait until firmware version is received
     * should call in worker thread
     *
     * @return FotaInfo
     */
    @Override
    public final FotaInfo requestDFUInfo() {
        gLogger.d(TAG, "function = requestDFUInfo-begin");
        try {
            // Takes the lock immediately if it is free, otherwise waits up to 5 s. If neither
            // works, nothing is reset and the method returns whatever mFotaInfo already holds.
            if (mUnfairLocker.tryLock() || mUnfairLocker.tryLock(API_TIMEOUT, TimeUnit.MILLISECONDS)) {
                synchronized (mFlowLock) {
                    // Cleared before the request so that a version from an earlier call cannot
                    // complete the left/right pairing.
                    mFotaInfo = null;
                    mLeftVersion = null;
                    mRightVersion = null;

                    // The request goes out while mFlowLock is held, and the callback notifies only
                    // inside its own synchronized block, so a fast reply cannot notify before wait
                    // releases the monitor.
                    doMgrGetFwVersion();
                    // Wait 2 callback to have MCsync version
                    gLogger.d(TAG, "state = FlowLock with timeout " + API_TIMEOUT / 1000 + "s");
                    // Returns early on notify, otherwise after 5 s; mFotaInfo is still null after
                    // a timeout or a wake-up from stopDataTransfer. mUnfairLocker stays held
                    // during the wait, so other guarded calls queue behind it.
                    mFlowLock.wait(API_TIMEOUT);
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
            // An InterruptedException from the timed tryLock or from wait also lands here.
            mLorvevelSDK.gFotaStatus = FotaStatus.EXCEPTION;
        } finally {
            // Be sure to unlock when finished
            if (mUnfairLocker.isHeldByCurrentThread()) {
                mUnfairLocker.unlock();
            }
        }

        gLogger.d(TAG, "function = requestDFUInfo-end");
        return mFotaInfo;
    }

    /**
     * Registering Firmware info from device via BLE / SPP connection
     * Blocking API, wait until firmware version is received
     * should call in worker thread
     *
     * @param fotaTarget FotaSettings.FotaTargetEnum
     * @return FotaInfo
     */
    @Override
    public final FotaInfo requestDFUInfo(FotaSettings.FotaTargetEnum fotaTarget) {
        // The target value itself is not used: any target selects single-chip mode, so the first
        // version reported completes the request.
        mIsMCSyncFOTA = false;
        return requestDFUInfo();
    }

    /**
     * Not supported, always returns null
     *
     * @return RofsInfo
     */
    @Override
    public final RofsInfo requestROFSVersion(FotaSettings.FotaTargetEnum fotaTarget) {
        return null;
    }


    /**
     * Initialize FOTA file path
     *
     * @param fotaSettings
     * @return false when the bin files do not match the product category
     */
    protected final boolean doMgrSetFilePath(FotaSettings fotaSettings) {
        // With null settings the manager's paths are cleared and the method still returns true.
        boolean success = true;
        if (fotaSettings == null) {
            gLogger.d(TAG, "state = doMgrSetFilePath: fotaSettings is null");
            mLorvevelFotaMgr1568Relay.setFilePath(null, null);
        } else {
            String LeftBinPath = fotaSettings.getLeftBinFilePath();
            String RightBinPath = fotaSettings.getRightBinFilePath();
            String pCategory = mLorvevelSDK.mProductCategory;
            success = true;
            String leftCategory = "";
            String rightCategory = "";

            // Expected IC names per chip type: the left bin should match leftCategory and the
            // right bin rightCategory.
            if (mLorvevelSDK.mChipType == ChipType.AB158x_DUAL) {
                leftCategory = "DUAL_CHIP_BT";
                rightCategory = "DUAL_CHIP_ULL";
            } else if (mLorvevelSDK.mChipType == ChipType.AB157x_DUAL) {
                leftCategory = "DUAL_CHIP_SLAVE";
                rightCategory = "DUAL_CHIP_MASTER";
            } else {
                leftCategory = "AB1565_DUAL_CHIP";
                rightCategory = "AB1568_DUAL_CHIP";
            }

            // Paths are set before validation, so they remain set on the manager even when the
            // check fails and false is returned.
            mLorvevelFotaMgr1568Relay.setFilePath(LeftBinPath, RightBinPath);

            // && binds tighter than ||. The settings are rejected when the left IC name contains
            // neither pCategory nor leftCategory, or when the right IC name contains none of
            // "DUAL_CHIP", rightCategory and leftCategory. A -1 result (unreadable file or no IC
            // name) is never 0, so such files pass. For example, with AB158x_DUAL and a left
            // header named DUAL_CHIP_BT, the leftCategory check returns 1 and the left clause is
            // false.
            if ((checkProductCategory(LeftBinPath, pCategory) == 0) && (checkProductCategory(LeftBinPath, leftCategory) == 0) ||
                    (checkProductCategory(RightBinPath, "DUAL_CHIP") == 0) && (checkProductCategory(RightBinPath, rightCategory) == 0) && (checkProductCategory(RightBinPath,leftCategory) == 0))
                success = false;
            else {
                mLorvevelFotaMgr1568Relay.setFilePath(LeftBinPath, RightBinPath);
            }
        }
        return success;

    }

    /**
     * Checks the IC name in the bin file header
     *
     * @return 1 if the IC name contains pCategory, 0 if not, -1 on error or when no IC name is found
     */
    final int checkProductCategory(String FOTA_path, String pCategory) {
        // Starts at -1, so a missing file or a header without an IC name entry reports -1.
        int status = -1;
        try {
            FileInputStream inputStream = new FileInputStream(new File(FOTA_path));
            // header is 0x1000 bytes
            byte[] data = new byte[4096];
            // One read of up to 4096 bytes; if less is read, the rest of the buffer stays zero.
            inputStream.read(data);

            byte[] data_cate = new byte[2];
            byte[] data_len = new byte[2];
            byte[] data_seg = new byte[4];
            int i_data_seg = 0;
            short i_data_len = 0;
            String asciiData = null;

            // header entries start after the first 0x100 bytes
            int i = 256;

            // Walks header entries from offset 256. Each entry has a 2-byte category, of which
            // only the first byte is compared, and a 2-byte length passed to
            // Converter.bytesToShort with its bytes reversed. The walk stops at the IC name, at an
            // unknown category or at offset 4096.
            while (i < 4096) {
                data_cate = Arrays.copyOfRange(data, i, i + data_cate.length);
                i = i + data_cate.length;
                data_len = Arrays.copyOfRange(data, i, i + data_len.length);
                i = i + data_len.length;

                i_data_len = Converter.bytesToShort(data_len[1], data_len[0]);
                // Package and version entries are skipped by their length field.
                if (FOTAHeaderType.PackageInfo.getValue() == data_cate[0] || FOTAHeaderType.VersionInfo.getValue() == data_cate[0])
                    i = i + i_data_len;
                else {
                    // Mover entries ignore the length field and instead carry a 4-byte count of
                    // 12-byte records; for example, a count of 3 advances i by 4 + 3 * 12 = 40
                    // bytes.
                    if (FOTAHeaderType.MoverInfo.getValue() == data_cate[0]) {
                        data_seg = Arrays.copyOfRange(data, i, i + data_seg.length);
                        i = i + data_seg.length;
                        i_data_seg = Converter.bytesToInt32(data_seg);
                        // 12 bytes per mover entry
                        i = i + i_data_seg * 12;
                    } else if (FOTAHeaderType.MoverSHA.getValue() == data_cate[0]) {
                        // SHA entries carry a 4-byte count of 32-byte blocks; for example, a count
                        // of 2 advances i by 4 + 64 = 68 bytes.
                        data_seg = Arrays.copyOfRange(data, i, i + data_seg.length);
                        i = i + data_seg.length;
                        i_data_seg = Converter.bytesToInt32(data_seg);
                        // 32 bytes per SHA block
                        i = i + i_data_seg * 32;
                    } else if (FOTAHeaderType.IC_name.getValue() == data_cate[0] || FOTAHeaderType.FW_name.getValue() == data_cate[0]) {
                        if (FOTAHeaderType.IC_name.getValue() == data_cate[0]) {
                            // The IC name is converted to ASCII, passing 0x00 to hexToAsciiString,
                            // and upper-cased; pCategory is not upper-cased, so the categories
                            // must be given in upper case to match.
                            asciiData = Converter.hexToAsciiString(Arrays.copyOfRange(data, i, i + i_data_len), (byte) 0x0).toUpperCase();
                            break;
                        }
                        else i += i_data_len;
                    } else {
                        // Any other category, including a zero byte from an unfilled buffer, ends
                        // the walk with no IC name.
                        break;
                    }
                }
            }

            // IC name found: 0 by default, 1 when it contains pCategory.
            if (asciiData != null) {
                status = 0;
                if (asciiData.contains(pCategory))
                    status = 1;
            }
            inputStream.close();

        } catch (Exception e) {
            gLogger.e(e);
        }
        return status;
    }

    /**
     * Category codes compared against the first category byte of each header entry.
     */
    enum FOTAHeaderType {
        PackageInfo(0x11),
        MoverInfo(0x12),
        VersionInfo(0x13),
        MoverSHA(0x14),
        IC_name(0x20),
        FW_name(0x21);

        private int mValue;

        FOTAHeaderType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Transfer-level callbacks from the manager; they update the SDK's flags and forward status
     * and progress to listeners.
     */
    LorvevelFotaListener mLorvevelFotaListener = new LorvevelFotaListener() {
        @Override
        public void onProgressChanged(int progress, AgentPartnerEnum targetSide) {
            // Per-side percentages are merged into one total by updateProgress.
            updateProgress(progress, targetSide);
        }

        @Override
        public void onTransferCompleted() {
            gLogger.d(TAG, "function = onTransferCompleted");
            // Notifies 100 directly, without touching mCurrentProgress.
            notifyFotaProgress(100);
            mLorvevelSDK.gIsFotaRunning = false;
            // The running flag drops here with STATUS_REBOOT; STATUS_SUCCEED follows only from
            // onDeviceRebooted.
            mLorvevelSDK.gFotaStatus = FotaStatus.STATUS_REBOOT;
            notifyFotaStatus(mLorvevelSDK.gFotaStatus);
        }

        @Override
        public void onCompleted() {
            gLogger.d(TAG, "function = onCompleted");
        }

        @Override
        public void onFailed(LorvevelFotaErrorEnum errorEnum) {
            gLogger.d(TAG, "function = onFailed: errorEnum: "+ errorEnum);
            mLorvevelSDK.gIsRoleSwitching = false;
            // reset related flag
            mLorvevelSDK.gIsFotaRunning = false;
            // clear the file path
            doMgrSetFilePath(null);
            // The status is picked by the error enum's ordinal, so the order of
            // LorvevelFotaErrorEnum constants must line up with what FotaStatus.getEnum expects.
            mLorvevelSDK.gFotaStatus = FotaStatus.getEnum(errorEnum.ordinal());
            notifyFotaStatus(mLorvevelSDK.gFotaStatus);
        }

        @Override
        public void onRhoNotification() {
            gLogger.d(TAG, "function = onRhoNotification");
            // Role handover in progress; cleared again by onFailed, onDeviceRebooted,
            // startDataTransfer and applyNewFirmware.
            mLorvevelSDK.gIsRoleSwitching = true;
        }

        @Override
        public void onRhoCompleted() {
            gLogger.d(TAG, "function = onRhoCompleted");

        }

        @Override
        public void onDeviceRebooted() {
            gLogger.d(TAG, "function = onDeviceRebooted");

            // Final step of a successful run: both flags are cleared and success is reported.
            mLorvevelSDK.gIsRoleSwitching = false;
            mLorvevelSDK.gIsFotaRunning = false;
            mLorvevelSDK.gFotaStatus = FotaStatus.STATUS_SUCCEED;
            notifyFotaStatus(mLorvevelSDK.gFotaStatus);
        }

        @Override
        public void onTransferStartNotification() {

        }
    };

    // Register Event for callback
    OnLorvevelFotaStatusClientAppListener mOnLorvevelFotaStatusClientAppListener = new OnLorvevelFotaStatusClientAppListener() {

        // Only onAgentChannelReceived and onVersionReceived act; the other callbacks here have
        // empty bodies.
        @Override
        public void notifyStateEnum(byte stateEnum, String state, int value) {

        }

        @Override
        public void notifyCompleted(String version) {

        }

        @Override
        public void notifyError(String err) {

        }

        @Override
        public void notifyInterrupted(String str) {

        }

        @Override
        public void notifyClientExistence(boolean isEmpty) {

        }

        @Override
        public void notifyStatus(String s) {

        }

        @Override
        public void onBatteryStatusReceived(byte side, int level) {

        }

        @Override
        public void notifyBatterLevelLow() {

        }

        @Override
        public void onProgressUpdated(String bdAddr, int currFileIdx, int currBlockIdx, int maxBlockCnt, int cycleTime) {

        }

        @Override
        public void onAgentChannelReceived(boolean isAgentBelongToRight) {
            gLogger.d(TAG, "function = onAgentChannelReceived: isRightSide: "+ isAgentBelongToRight);
            // Must arrive before the version reports for them to be attributed to the correct
            // sides.
            mAgentIsRightSide = isAgentBelongToRight;
        }

        @Override
        public void onVersionReceived(byte partnerEnum, String version) {

            // agent on the left or partner on the right reports the left version
            if (((partnerEnum == AgentPartnerEnum.AGENT.getId() && !mAgentIsRightSide) || (partnerEnum == AgentPartnerEnum.PARTNER.getId() && mAgentIsRightSide))) {
                // With the agent on the right, an AGENT report goes to the right slot and a
                // PARTNER report to the left; any other id also lands in the right slot.
                mLeftVersion = version;
            }
            else {
                mRightVersion = version;
            }

            // if we only need single chip version => return the received version right away
            if (!mIsMCSyncFOTA) {
                // Single mode: the first version from either side completes the request, and the
                // other slot is left null in FotaInfo.
                synchronized (mFlowLock) {
                    mFotaInfo = new FotaInfo(version, null);
                    gLogger.d(TAG, "state = notify FlowLock");
                    mFlowLock.notify();
                }
            }
            else {
                // make sure we get left/right version and compose our FotaInfo
                if (mLeftVersion != null && mRightVersion != null) {
                    // Built only once both slots are non-null; a repeated report from one side
                    // just overwrites its slot. In both branches the agent's version is the first
                    // FotaInfo argument.
                    synchronized (mFlowLock) {
                        // case for agent is right side
                        if (mAgentIsRightSide)
                            mFotaInfo = new FotaInfo(mRightVersion, mLeftVersion);
                        // case for agent is left side
                        else
                            mFotaInfo = new FotaInfo(mLeftVersion, mRightVersion);

                        gLogger.d(TAG, "state = notify FlowLock");
                        // If requestDFUInfo has already timed out, the notify wakes no one, but
                        // mFotaInfo is still set for a later read.
                        mFlowLock.notify();
                    }
                }
            }
        }

        @Override
        public void onFotaComplete() {

        }

        @Override
        public void onRHO() {

        }

        @Override
        public void onSingleFotaInfoUpdated(SingleFotaInfo singleFotaInfo) {

        }

        @Override
        public void onDualFotaInfoUpdated(DualFotaInfo dualFotaInfo) {

        }

        @Override
        public void onAvailableSingleActionUpdated(SingleActionEnum singleActionEnum) {

        }

        @Override
        public void onAvailableDualActionUpdated(DualActionEnum dualActionEnum) {

        }

        @Override
        public void onTransmitIntervalUpdated(byte side, short interval) {

        }
    };


    protected final void doMgrStartFOTA(int batteryLevelThrd, boolean isBackground, boolean isAdaptive, int partialReadFlashLengthKB) {
        // Progress is reset so that updateProgress's first-report rule applies to the new run.
        mCurrentProgress = 0;
        mLorvevelFotaMgr1568Relay.setBdAdress(mLorvevelDevice.getTargetAddr());
        mLorvevelFotaMgr1568Relay.setBackgroundModCmdCount(mCmdCount);
        // mIsMCSyncFOTA must already reflect the requested target; startDataTransfer sets it
        // before calling here.
        mLorvevelFotaMgr1568Relay.start(batteryLevelThrd, isBackground, mIsMCSyncFOTA, isAdaptive, partialReadFlashLengthKB);
    }

    /**
     * Starts the firmware upgrade
     *
     * @param fotaSettings
     * @param fotaStatusListener
     * @return boolean
     */
    @Override
    public final boolean startDataTransfer(FotaSettings fotaSettings, final LorvevelFOTAControl.LorvevelFOTAStatusListener fotaStatusListener) {
        gLogger.d(TAG, "function = startDataTransfer-begin");

        // fotaSettings is dereferenced before the try block, so null settings throw out of this
        // method.
        gLogger.d(TAG, "variable = FotaMode: " + fotaSettings.getFotaMode());
        gLogger.d(TAG, "variable = BatteryLevelThrd: " + fotaSettings.getBatteryLevelThrd());

        try {
            // Wait for other processing to be completed before FOTA
            if (mUnfairLocker.tryLock() || mUnfairLocker.tryLock(API_TIMEOUT * 2, TimeUnit.MILLISECONDS)) {
                boolean isBackground = false;
                boolean isAdaptive = false;
                mLorvevelSDK.gIsRoleSwitching = false;
                mLorvevelFOTAStatusListener = fotaStatusListener;
                // Any target other than Dual runs single-chip FOTA.
                mIsMCSyncFOTA = (fotaSettings.getFotaTarget() == FotaSettings.FotaTargetEnum.Dual);

                switch (fotaSettings.getFotaMode()) {
                    // No break: Adaptive falls through and sets both isAdaptive and isBackground,
                    // Background sets only isBackground, and other modes set neither.
                    case Adaptive:
                        isAdaptive = true;
                    case Background:
                        isBackground = true;
                        break;
                    default:
                        break;
                }
                // The transfer starts only when the bin headers pass the category check.
                if (doMgrSetFilePath(fotaSettings)) {
                    doMgrStartFOTA(fotaSettings.getBatteryLevelThrd(), isBackground, isAdaptive, fotaSettings.getPartialReadFlashLengthKB());
                    mLorvevelSDK.gIsFotaRunning = true;
                    mLorvevelSDK.gFotaStatus = FotaStatus.STATUS_STARTED;
                }
                else {
                    mLorvevelSDK.gIsFotaRunning = false;
                    mLorvevelSDK.gFotaStatus = FotaStatus.FOTA_START_FAIL;
                }

                // Status is posted to the main looper, so listeners receive it asynchronously on
                // the main thread; a failed category check is reported only through this post,
                // with FOTA_START_FAIL.
                Handler handler = new Handler(mLorvevelConnector.getLorvevelLinker().getContext().getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyFotaStatus(mLorvevelSDK.gFotaStatus);
                    }
                });
            }
        } catch (Exception e) {
            gLogger.e(e);
            mLorvevelSDK.gFotaStatus = FotaStatus.EXCEPTION;
            mLorvevelSDK.gIsFotaRunning = false;
        } finally {
            // Be sure to unlock when finished
            if (mUnfairLocker.isHeldByCurrentThread()) {
                mUnfairLocker.unlock();
            }
        }

        gLogger.d(TAG, "function = startDataTransfer-end");
        // The return value reflects only whether the start call was made; if the lock was not
        // obtained, it is the flag's previous value.
        return mLorvevelSDK.gIsFotaRunning;
    }

    protected final void doMgrCancelFOTA() {
        mLorvevelFotaMgr1568Relay.cancel();
    }

    /**
     * Stops the FOTA task, no matter where it is running
     * @return boolean
     */
    @Override
    public final boolean stopDataTransfer() {
        gLogger.d(TAG, "function = stopDataTransfer-begin");
        boolean ok = false;
        // release a pending requestDFUInfo
        synchronized (mFlowLock) {
            // Notifies before taking mUnfairLocker: a pending requestDFUInfo holds that lock while
            // it waits, so without this wake-up the tryLock below could block for up to 5 s.
            gLogger.d(TAG, "state = notify FlowLock");
            mFlowLock.notify();
        }
        try {

            if (mUnfairLocker.tryLock() || mUnfairLocker.tryLock(API_TIMEOUT * 2, TimeUnit.MILLISECONDS)) {
                // true means the cancel was handed to the manager, not that the transfer has
                // already stopped.
                doMgrCancelFOTA();
                ok = true;
            }
        } catch (Exception e) {
            gLogger.e(e);
            mLorvevelSDK.gFotaStatus = FotaStatus.EXCEPTION;
        } finally {
            // Be sure to unlock when finished
            if (mUnfairLocker.isHeldByCurrentThread()) {
                mUnfairLocker.unlock();
            }
        }

        gLogger.d(TAG, "function = stopDataTransfer-end");
        return ok;
    }

    protected final void doMgrCommit(int mode) {
        mLorvevelFotaMgr1568Relay.startCommitProcess(mode);
    }

    /**
     * Starts the commit process with the given mode
     *
     * @param mode
     * @return boolean
     */
    @Override
    public final boolean applyNewFirmware(int mode) {
        gLogger.d(TAG, "function = applyNewFirmware-begin");
        boolean isSuccessful = false;
        try {
            if (mUnfairLocker.tryLock() || mUnfairLocker.tryLock(API_TIMEOUT * 2, TimeUnit.MILLISECONDS)) {
                // Marks FOTA as running again for the commit phase and clears role switching;
                // gFotaStatus is left unchanged here.
                mLorvevelSDK.gIsFotaRunning = true;
                mLorvevelSDK.gIsRoleSwitching = false;

                doMgrCommit(mode);
                isSuccessful = true;
            }
        } catch (Exception e) {
            gLogger.e(e);
            mLorvevelSDK.gFotaStatus = FotaStatus.EXCEPTION;
        } finally {
            // Be sure to unlock when finished
            if (mUnfairLocker.isHeldByCurrentThread()) {
                mUnfairLocker.unlock();
            }
        }

        gLogger.d(TAG, "function = applyNewFirmware-end");
        // This returns true only when the commit was sent.
        return isSuccessful;
    }

    /**
     * Register OnLorvevelFotaStatusListener
     * This API will enable the application to receive callback directly
     *
     * @param listener LorvevelFOTAControl.LorvevelFOTAStatusListener fotaStatusListener
     */
    @Override
    public final void registerOTAStatusListener(LorvevelFOTAControl.LorvevelFOTAStatusListener listener) {
        gLogger.d(TAG, "function = registerOTAStatusListener-begin");
        synchronized (mFotaStatusListenerQueue) {
            // Duplicate registrations are ignored, so each listener is called once per event.
            if (!mFotaStatusListenerQueue.contains(listener)) {
                mFotaStatusListenerQueue.add(listener);
            }
        }
        gLogger.d(TAG, "function = registerOTAStatusListener-end");
    }

    /**
     * Unregister OnLorvevelFotaStatusListener
     * This API will disable the application to receive callback directly
     *
     * @param listener LorvevelFOTAControl.LorvevelFOTAStatusListener fotaStatusListener
     */
    @Override
    public final void unregisterOTAStatusListener(LorvevelFOTAControl.LorvevelFOTAStatusListener listener) {
        gLogger.d(TAG, "function = unregisterOTAStatusListener-begin");

        synchronized (mFotaStatusListenerQueue) {
            // Unregistering a listener that is not in the queue does nothing.
            if (mFotaStatusListenerQueue.contains(listener)) {
                mFotaStatusListenerQueue.remove(listener);
            }
        }
        gLogger.d(TAG, "function = unregisterOTAStatusListener-end");
    }

    /**
     * Destroy related objects while FOTA has finished
     */

    protected final void doMgrDestroy() {
        mLorvevelFotaMgr1568Relay.destroy();
    }

    @Override
    public final void destroy() {
        gLogger.d(TAG, "function = destroy-begin");
        // Calls the manager directly, with the same effect as doMgrDestroy.
        mLorvevelFotaMgr1568Relay.destroy();
        gLogger.d(TAG, "function = destroy-end");
    }

    /**
     * The loop holds the queue's monitor, so register and unregister from other threads wait until
     * every listener has been called.
     */
    private void notifyFotaStatus(final FotaStatus fotaStatus) {
        // the listener given to startDataTransfer is notified first
        if (mLorvevelFOTAStatusListener!= null)
            mLorvevelFOTAStatusListener.onFotaStatusChanged(fotaStatus);

        // then the registered listeners
        synchronized (mFotaStatusListenerQueue) {
            for (final LorvevelFOTAStatusListener l : mFotaStatusListenerQueue) {
                l.onFotaStatusChanged(fotaStatus);
            }
        }
    }

    /**
     * Same order as notifyFotaStatus: the start listener first, then each queued listener.
     */
    protected final void notifyFotaProgress(int progress) {
        // the listener given to startDataTransfer is notified first
        if (mLorvevelFOTAStatusListener!= null)
            mLorvevelFOTAStatusListener.onFotaProgressChanged(progress);

        // then the registered listeners
        synchronized (mFotaStatusListenerQueue) {
            for (final LorvevelFOTAStatusListener l : mFotaStatusListenerQueue) {
                l.onFotaProgressChanged(progress);
            }
        }
    }

    protected final void updateProgress(int percentage, AgentPartnerEnum agentPartnerEnum) {
        // Once 100 is reached, later per-side reports are ignored until doMgrStartFOTA resets the
        // total.
        if (mCurrentProgress == 100) {
            gLogger.d(TAG, "state = TotalProgress is 100 so skip");
            return;
        }

        // An agent report of 100 that arrives while the total is still 0 is dropped.
        if ((agentPartnerEnum == AgentPartnerEnum.AGENT) && (mCurrentProgress == 0) && (percentage == 100)) {
            return;
        }

        // Each side covers half the bar with integer division: agent 60 gives 30 and agent 99
        // gives 49; partner 40 gives 20 + 50 = 70, and partner 100 gives 100, which freezes
        // further updates. Any side other than PARTNER counts as the agent half.
        mCurrentProgress = (percentage / 2);

        if (agentPartnerEnum == AgentPartnerEnum.PARTNER) {
            mCurrentProgress += 50;
        }

        notifyFotaProgress(mCurrentProgress);
    }

    /**
     * Empty: no setup is done before a transfer.
     */
    @Override
    public void preTransferInit() {

    }

    /**
     * Empty: no cleanup is done after a transfer.
     */
    @Override
    public void postTransferCleanup() {

    }
}
