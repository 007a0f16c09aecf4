package com.lorvevel.sdk;

import android.media.MediaPlayer;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.libanc.model.AncUserTriggerUtils;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libmmi158x.LorvevelMmiListener158x;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.DeviceType;

import java.io.File;
import java.util.HashMap;

public class AB158xDeviceControl extends SDKBaseControl implements LorvevelDeviceControl, LorvevelMmiListener, LorvevelMmiListener1568, LorvevelMmiListener158x, LorvevelAncListener {

    protected String TAG = AB158xDeviceControl.class.getSimpleName();

    LorvevelLogger gLogger = LorvevelLogger.getInstance();


    LorvevelSDK mLorvevelSDK;
    LorvevelMmiMgr mLorvevelMmiMgr;
    LorvevelMmiMgr1568 mLorvevelMmiMgr1568;
    LorvevelAncMgr mLorvevelAncMgr;

    MediaPlayer mPlayer = null;
    boolean mStopAncUserTriggerResult;
    LorvevelEarCanalCompensationInfo mEarCanalCompensationInfo;
    volatile boolean mIsPartnerExisting;
    volatile boolean mIsAgentRight;


    /**
     * Only sends the request; the volume is delivered later through the MMI listener callbacks.
     */
    public final void doGetGameMicVolume(FlowObj flowObj) {

        gLogger.d(TAG, "function = doGetGameMicVolume-begin");

        mLorvevelMmiMgr1568.getGameMicVolume();

        gLogger.d(TAG, "function = doGetGameMicVolume-end");

    }

    @Override
    public void setGameMicVolume(int volume, LorvevelDeviceListener listener) {

        gLogger.d(TAG, "function = setGameMicVolume");

        // The public setters only package their arguments into a FlowObj under string keys and
        // queue it. The matching do* method reads the same key back when the SDK runs the flow, so
        // the key text must match on both sides.
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("KEY_GAME_MIC_VOLUME", volume);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_GAME_MIC_VOLUME, LorvevelMessageID.GAME_MIC_VOLUME, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);

    }

    public final void doSetGameMicVolume(FlowObj flowObj) {

        gLogger.d(TAG, "function = doSetGameMicVolume-begin");

        // The parameter is stored boxed and unboxed by this cast, so a missing key would throw
        // here rather than reach the range check.
        int volume = (int) flowObj.getParameter().get("KEY_GAME_MIC_VOLUME");

        // Accepts 0 to 100 inclusive. For example, 101 or -1 cancels the flow, and the device is
        // never called.
        if (volume > 100 || volume < 0) {
            String errorMsg = String.format("SetGameMicVolume: invalid value = %d.", volume);
            gLogger.d(TAG, "error = " + errorMsg);
            updateCancelResult(flowObj, errorMsg);
            return;
        }

        mLorvevelMmiMgr1568.setGameMicVolume(volume);

        gLogger.d(TAG, "function = doSetGameMicVolume-end");

    }

    @Override
    public final void startAncUserTrigger(LorvevelAncUserTriggerSettings
                                                  mAncUserTriggerSettings, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "startAncUserTrigger-begin");

        HashMap<String, Object> parameter = new HashMap<>();
        // Only the two paths are queued. The files are opened and checked later, in
        // doStartAncUserTrigger.
        parameter.put("ANC_USER_TRIGGER_INPUT_PATH", mAncUserTriggerSettings.getInputPath());
        parameter.put("ANC_USER_TRIGGER_OUTPUT_PATH", mAncUserTriggerSettings.getOutputPath());

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.START_ANC_USER_TRIGGER, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);

        gLogger.d(TAG, "startAncUserTrigger-end");
    }


    public final void doStartAncUserTrigger(FlowObj flowObj) {
        gLogger.d(TAG, "doStartAncUserTrigger-begin");

        String inputFilePath = (String) flowObj.getParameter().get("ANC_USER_TRIGGER_INPUT_PATH");
        String outputFilePath = (String) flowObj.getParameter().get("ANC_USER_TRIGGER_OUTPUT_PATH");

        // The do-while(false) block groups the checks that must all pass before the trigger
        // starts. Each failing check cancels the flow and returns, so startAncUserTrigger is
        // reached only when every check passes.
        do {
            // The partner check runs only when the ANC manager asks for it. It reads the SDK-wide
            // partner flag, while the start call below passes this control's own
            // mIsPartnerExisting.
            if (getLorvevelAncMgr().checkPartnerStatusBeforeAncUserTrigger()) {
                if (!mLorvevelSDK.gIsPartnerExisting) {

                    String errorMsg = "ANC user trigger init fail, please check partner is connected.";

                    gLogger.d(TAG, "StartAncUserTrigger: " + errorMsg);
                    updateCancelResult(flowObj, errorMsg);
                    return;
                }
            }

            // On failure, init leaves its reason in AncUserTriggerUtils.gAncUserTriggerErrorMsg,
            // which is added to the cancel message.
            if (!AncUserTriggerUtils.init(inputFilePath, outputFilePath)) {
                String errorMsg = "ANC user trigger init fail, " + AncUserTriggerUtils.gAncUserTriggerErrorMsg;

                gLogger.d(TAG, "StartAncUserTrigger: " + errorMsg);
                updateCancelResult(flowObj, errorMsg);
                return;
            }

            int version = AncUserTriggerUtils.getLibVersion();
            gLogger.d(TAG, "lib_version = " + version);

            int check_file_status = AncUserTriggerUtils.checkInputParaFile();
            gLogger.d(TAG, "check_file_status = " + check_file_status);

            // Status 1 means a parameter error and 2 a version error in the input parameter file.
            // Any other value counts as a pass and the trigger goes on to start.
            if (check_file_status == 1) {
                String errorMsg = "ANC user trigger init fail, parameters error in ut_para.txt file.";
                updateCancelResult(flowObj, errorMsg);
                return;
            } else if (check_file_status == 2) {
                String errorMsg = "ANC user trigger init fail, version error in ut_para.txt file.";
                updateCancelResult(flowObj, errorMsg);
                return;
            }
        } while (false);

        // Uses the fields mIsPartnerExisting and mIsAgentRight as they are when the flow runs;
        // both are volatile so that writes from other threads are seen.
        mLorvevelAncMgr.startAncUserTrigger(this.mIsPartnerExisting, this.mIsAgentRight);

        gLogger.d(TAG, "doStartAncUserTrigger-end");
    }

    @Override
    public final void stopAncUserTrigger(LorvevelDeviceListener listener) {

        gLogger.d(TAG, "stopAncUserTrigger-begin");

        // The stop command is sent to the ANC manager right away, before the flow is queued; only
        // its boolean result is kept here for doStopAncUserTrigger to report when the flow runs.
        mStopAncUserTriggerResult = ((AB1568DeviceControl) mLorvevelSDK.getLorvevelDeviceControl()).getLorvevelAncMgr().stopAncUserTrigger();

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.STOP_ANC_USER_TRIGGER, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);

        gLogger.d(TAG, "stopAncUserTrigger-end");

    }

    public final void doStopAncUserTrigger(FlowObj flowObj) {

        gLogger.d(TAG, "doStopAncUserTrigger-begin");

        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);

        // Reports the result saved by stopAncUserTrigger. False means the manager had no running
        // trigger to stop, and the flow is cancelled with that message.
        if (mStopAncUserTriggerResult) {
            lorvevelBaseMsg.setMsgContent(true);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        } else {
            updateCancelResult(flowObj, "ANC user trigger isn't running.");
        }

        gLogger.d(TAG, "doStopAncUserTrigger-end");

    }

    @Override
    public final void restoreAncUserTriggerCoef(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "restoreAncUserTriggerCoef-begin");

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.RESTORE_ANC_USER_TRIGGER_COEF, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);

        gLogger.d(TAG, "restoreAncUserTriggerCoef-end");
    }

    public final void doRestoreAncUserTriggerCoef(FlowObj flowObj) {
        gLogger.d(TAG, "doRestoreAncUserTriggerCoef-begin");
        // Uses the partner flag as it is when the flow runs, like the update path.
        mLorvevelAncMgr.updateAncUserTriggerResultAsFactory(this.mIsPartnerExisting);
        gLogger.d(TAG, "doRestoreAncUserTriggerCoef-end");
    }

    @Override
    public final void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings mAncUserTriggerSettings, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "updateAncUserTriggerCoef-begin");

        HashMap<String, Object> parameter = new HashMap<>();

        // Offsets and coefficient byte arrays are queued under these keys and rebuilt into an
        // AncUserTriggerSettings in doUpdateAncUserTriggerCoef.
        parameter.put("LEFT_USER_UNAWARE_THRESHOLD", mAncUserTriggerSettings.getLeftAncOffset());
        parameter.put("RIGHT_USER_UNAWARE_THRESHOLD", mAncUserTriggerSettings.getRightAncOffset());

        parameter.put("LEFT_USER_TRIGGER_COEF", mAncUserTriggerSettings.getLeftAncData());
        parameter.put("RIGHT_USER_TRIGGER_COEF", mAncUserTriggerSettings.getRightAncData());

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.UPDATE_ANC_USER_TRIGGER_COEF, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);

        gLogger.d(TAG, "updateAncUserTriggerCoef-end");
    }


    public final void doUpdateAncUserTriggerCoef(FlowObj flowObj) {
        gLogger.d(TAG, "doUpdateAncUserTriggerCoef-begin");

        AncUserTriggerSettings mAncUserTriggerSettings = new AncUserTriggerSettings();
        // The offsets are unboxed from the map, so each key must hold an Integer.
        mAncUserTriggerSettings.setLeftAncOffset((int) flowObj.getParameter().get("LEFT_USER_UNAWARE_THRESHOLD")); //= offset
        mAncUserTriggerSettings.setRightAncOffset((int) flowObj.getParameter().get("RIGHT_USER_UNAWARE_THRESHOLD")); //= offset
        mAncUserTriggerSettings.setLeftAncData((byte[]) flowObj.getParameter().get("LEFT_USER_TRIGGER_COEF"));
        mAncUserTriggerSettings.setRightAncData((byte[]) flowObj.getParameter().get("RIGHT_USER_TRIGGER_COEF"));

        // The partner flag decides how the manager applies the coefficients, and it is read at run
        // time, not at the time the flow was queued.
        mLorvevelAncMgr.updateAncUserTriggerCoef(this.mIsPartnerExisting, mAncUserTriggerSettings);

        gLogger.d(TAG, "doUpdateAncUserTriggerCoef-end");
    }


    @Override
    public final void getEarCanalCompensationStatus(LorvevelDeviceListener listener) {

        gLogger.d(TAG, "getEarCanalCompensationStatus-begin");

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);

        gLogger.d(TAG, "getEarCanalCompensationStatus-end");
    }

    public final void doGetEarCanalCompensationStatus(FlowObj flowObj) {

        gLogger.d(TAG, "doGetEarCanalCompensationStatus-begin");

        // Starts a fresh info object for each get, so values from an earlier flow are not carried
        // over before the device answers.
        mEarCanalCompensationInfo = new LorvevelEarCanalCompensationInfo();
        mLorvevelAncMgr.getEarCanalCompensationStatus(true);

        gLogger.d(TAG, "doGetEarCanalCompensationStatus-end");
    }


    @Override
    public final void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo mEarCanalCompensationInfo, LorvevelDeviceListener listener) {

        gLogger.d(TAG, "setEarCanalCompensationStatus-begin");

        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("EAR_CANAL_COMPENSATION_STATUS", mEarCanalCompensationInfo);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_EAR_CANAL_COMPENSATION_STATUS, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);

        gLogger.d(TAG, "setEarCanalCompensationStatus-end");

    }

    public final void doSetEarCanalCompensationStatus(FlowObj flowObj) {

        gLogger.d(TAG, "doSetEarCanalCompensationStatus-begin");

        LorvevelEarCanalCompensationInfo lorvevelEarCanalCompensationInfo = (LorvevelEarCanalCompensationInfo) flowObj.getParameter().get("EAR_CANAL_COMPENSATION_STATUS");

        // Copies only the on/off flag into the info object that doGetEarCanalCompensationStatus
        // creates. A get flow must have run first so that mEarCanalCompensationInfo is not null
        // here.
        this.mEarCanalCompensationInfo.setEarCanalCompensationOnOff(lorvevelEarCanalCompensationInfo.getEarCanalCompensationOnOff());

        // Passes false where the get flow passes true; this is what tells the manager's reply
        // apart as the set path.
        mLorvevelAncMgr.getEarCanalCompensationStatus(false);

        gLogger.d(TAG, "doSetEarCanalCompensationStatus-end");
    }


    @Override
    public final void getEnvironmentDetectionInfo(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getEnvironmentDetectionInfo");

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO, LorvevelMessageID.ENVIRONMENT_DETECTION_INFO, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetEnvironmentDetectionInfo(FlowObj flowObj) {

        gLogger.d(TAG, "function = doGetEnvironmentDetectionInfo-begin");

        // Requests the detection status first and then the detection info, both under the single
        // ENVIRONMENT_DETECTION_INFO flow.
        mLorvevelAncMgr.getEnvironmentDetectionStatus();
        mLorvevelAncMgr.getEnvironmentDetectionInfo();

        gLogger.d(TAG, "function = doGetEnvironmentDetectionInfo-end");

    }

    @Override
    public final void getEnvironmentDetectionStatus(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getEnvironmentDetectionStatus");

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_STATUS, LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetEnvironmentDetectionStatus(FlowObj flowObj) {

        gLogger.d(TAG, "function = doGetEnvironmentDetectionStatus-begin");

        mLorvevelAncMgr.getEnvironmentDetectionStatus();

        gLogger.d(TAG, "function = doGetEnvironmentDetectionStatus-end");

    }


    @Override
    public final void setEnvironmentDetectionStatus(int status, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setEnvironmentDetectionStatus");
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("KEY_ENVIRONMENT_DETECTION_STATUS", status);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_ENVIRONMENT_DETECTION_STATUS, LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetEnvironmentDetectionStatus(FlowObj flowObj) {

        gLogger.d(TAG, "function = doSetEnvironmentDetectionStatus-begin");

        // The status is passed as an int. Only 0 and 1 are turned into a call; any other value
        // ends the flow without a device command.
        int status = (int) flowObj.getParameter().get("KEY_ENVIRONMENT_DETECTION_STATUS");

        // 0 = off, 1 = on; other values are ignored
        if (status == 0) {
            mLorvevelAncMgr.setEnvironmentDetectionStatus(false);
        } else if (status == 1) {
            mLorvevelAncMgr.setEnvironmentDetectionStatus(true);
        }

        gLogger.d(TAG, "function = doSetEnvironmentDetectionStatus-end");

    }


    @Override
    public void getWindDetectionStatus(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getWindDetectionStatus");

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_WIND_DETECTION_STATUS, LorvevelMessageID.WIND_DETECTION_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetWindDetectionStatus(FlowObj flowObj) {

        gLogger.d(TAG, "function = doGetWindDetectionStatus-begin");

        mLorvevelAncMgr.getWindDetectionStatus();

        gLogger.d(TAG, "function = doGetWindDetectionStatus-end");

    }

    @Override
    public void setWindDetectionStatus(int status, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setWindDetectionStatus");
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("KEY_WIND_DETECTION_STATUS", status);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_WIND_DETECTION_STATUS, LorvevelMessageID.WIND_DETECTION_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetWindDetectionStatus(FlowObj flowObj) {

        gLogger.d(TAG, "function = doSetWindDetectionStatus-begin");

        // Same mapping as environment detection: 0 is off, 1 is on, and other values send nothing.
        int status = (int) flowObj.getParameter().get("KEY_WIND_DETECTION_STATUS");

        // 0 = off, 1 = on; other values are ignored
        if (status == 0) {
            mLorvevelAncMgr.setWindDetectionStatus(false);
        } else if (status == 1) {
            mLorvevelAncMgr.setWindDetectionStatus(true);
        }

        gLogger.d(TAG, "function = doSetWindDetectionStatus-end");

    }

    @Override
    public final void getSealingStatusWithMusic(String musicPath, LorvevelDeviceListener listener) {

        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("SEALING_MUSIC_PATH", musicPath);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SEALING_STATUS_WITH_MUSIC, LorvevelMessageID.SEALING_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);

    }

    public final void doGetSealingStatusWithMusic(FlowObj flowObj) {

        gLogger.d(TAG, "function = doGetSealingStatus-begin");

        // The checks run in a fixed order, both earbuds present, then not a headset, then the
        // music file exists. The first one that fails cancels the flow.
        if (!this.mIsPartnerExisting) {
            String errorMsg = "Please check both of earbuds exist.";
            gLogger.d(TAG, "error = doGetSealingStatusWithMusic: " + errorMsg);
            updateCancelResult(flowObj, errorMsg);
            return;
        }


        if (mLorvevelSDK.getDeviceType() == DeviceType.HEADSET) {
            String errorMsg = "Headset doesn't support getSealingStatusWithMusic. Please use Earbuds instead.";
            gLogger.d(TAG, "error = doGetSealingStatusWithMusic: " + errorMsg);
            updateCancelResult(flowObj, errorMsg);
            return;
        }

        String music_path = (String) flowObj.getParameter().get("SEALING_MUSIC_PATH");
        File file = new File(music_path);
        if (!file.exists()) {
            String errorMsg = "Music file is not found: " + music_path;
            gLogger.d(TAG, "error = doGetSealingStatusWithMusic: " + errorMsg);
            updateCancelResult(flowObj, errorMsg);
            return;
        }


        // Playback starts on its own thread, so leakage detection below is turned on without
        // waiting for the music to be prepared or playing.
        playMusic((String) flowObj.getParameter().get("SEALING_MUSIC_PATH"));
        gLogger.d(TAG, "state = start music for sealing status: " + music_path);

        mLorvevelMmiMgr.doLeakageDetection(true);

        gLogger.d(TAG, "function = doGetSealingStatus-end");

    }

    /**
     * Runs on a new thread so that the blocking prepare() stays off the flow thread. Any error is
     * only logged, and the flow is not cancelled.
     */
    private void playMusic(final String filepath) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // A previous player is released only while it is playing. One that exists but
                    // is paused or finished is replaced without release().
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        mPlayer.pause();
                        mPlayer.stop();
                        mPlayer.release();
                        mPlayer = null;
                    }

                    mPlayer = new MediaPlayer();
                    mPlayer.setDataSource(filepath);
                    mPlayer.prepare();
                    mPlayer.start();

                } catch (Exception e) {
                    gLogger.e(e);
                }
            }
        }).start();

    }


    /**
     * Releases the player whether or not it is still playing and clears the field, so a later
     * playMusic starts from a new instance.
     */
    private void stopPlayMusic() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    if (mPlayer != null) {

                        gLogger.d(TAG, "state = Music for sealing status is playing: " + mPlayer.isPlaying());

                        mPlayer.pause();
                        mPlayer.stop();
                        mPlayer.release();
                        mPlayer = null;

                        gLogger.d(TAG, "state = stop music for sealing status");
                    }
                } catch (Exception e) {
                    gLogger.e(e);
                }
            }
        }).start();
    }

    @Override
    public final void getWindInfo(LorvevelDeviceListener listener) {

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_WIND_INFO, LorvevelMessageID.WIND_INFO, listener);
        mLorvevelSDK.addFlow(flowObj);

    }

    public final void doGetWindInfo(FlowObj flowObj) {

        gLogger.d(TAG, "doGetWindInfo-begin");

        mLorvevelAncMgr.getWindInfo();

        gLogger.d(TAG, "doGetWindInfo-end");

    }


    @Override
    public final void getAdaptiveEqDetectionStatus(LorvevelDeviceListener listener) {

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ADAPTIVE_EQ_DETECTION_STATUS, LorvevelMessageID.ADAPTIVE_EQ_DETECTION_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);

    }


    public final void doGetAdaptiveEqDetectionStatus(FlowObj flowObj) {

        gLogger.d(TAG, "doGetAdaptiveEqDetectionStatus-begin");

        mLorvevelAncMgr.getAdaptiveEqDetectionStatus();

        gLogger.d(TAG, "doGetAdaptiveEqDetectionStatus-end");

    }

}
