package com.lorvevel.sdk;

import com.lorvevel.libha.LorvevelHaListener;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.HAControl;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAudiogramPoint;
import com.lorvevel.sdk.api.message.LorvevelHaSpecificModeSetting;
import com.lorvevel.sdk.api.message.LorvevelHaUserEQSetting;
import com.lorvevel.sdk.api.message.LorvevelHaVolumeLevelSetting;
import java.util.LinkedList;

/**
 * Hearing-aid control bound to one device; it keeps the handles needed to reach it (SDK,
 * connector, host, HA manager) together with the last settings read back from it.
 */
public class LorvevelHaControl extends SDKBaseControl implements HAControl{


    String TAG = "LorvevelHaControl";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    LorvevelSDK mLorvevelSDK;
    LorvevelConnector mLorvevelConnector;
    LorvevelDevice mLorvevelDevice;
    /**
     * Address of the device this control talks to; the other handles are expected to refer to that
     * same device.
     */
    String mTargetAddr;
    AbstractHost mAbstractHost;
    LorvevelHaMgr mLorvevelHaMgr;

    // Setting keys; their values are assigned in the constructor
    private final String KEY_HEAR_THROUGH_SWITCH_ONOFF;
    private final String KEY_HA_LEFT_LEVEL_INDEX;
    private final String KEY_HA_RIGHT_LEVEL_INDEX;
    private final String KEY_HA_LEFT_VOLUME_INDEX;
    private final String KEY_HA_RIGHT_VOLUME_INDEX;
    private final String KEY_HA_LEVEL_SYNC_SWITCH;
    private final String KEY_HA_VOLUME_SYNC_SWITCH;
    private final String KEY_HA_MODE_INDEX;
    private final String KEY_HA_SPECIFIC_MODE_SETTING;
    private final String KEY_HA_AEA_ONOFF;
    private final String KEY_HA_AEA_NR_ONOFF;
    private final String KEY_HA_AEA_NR_LEVEL;
    private final String KEY_HA_AEA_DETECTION_PERIOD;
    private final String KEY_HA_WNR_ONOFF;
    private final String KEY_HA_BEAMFORMING_ONOFF;
    private final String KEY_HA_BEAMFORMING_MODE_CONTROL_ONOFF;
    private final String KEY_HA_LEFT_AFC_ONOFF;
    private final String KEY_HA_RIGHT_AFC_ONOFF;
    private final String KEY_HA_LEFT_INR_ONOFF;
    private final String KEY_HA_LEFT_INR_SENSITIVITY;
    private final String KEY_HA_LEFT_INR_INTENSITY;
    private final String KEY_HA_RIGHT_INR_ONOFF;
    private final String KEY_HA_RIGHT_INR_SENSITIVITY;
    private final String KEY_HA_RIGHT_INR_INTENSITY;
    private final String KEY_HA_USER_EQ_LEFT_ONOFF;
    private final String KEY_HA_USER_EQ_LEFT_OVERALL;
    private final String KEY_HA_USER_EQ_LEFT_BANDS;
    private final String KEY_HA_USER_EQ_RIGHT_ONOFF;
    private final String KEY_HA_USER_EQ_RIGHT_OVERALL;
    private final String KEY_HA_USER_EQ_RIGHT_BANDS;
    private final String KEY_HA_COARSE_USER_EQ_INFO;
    private final String KEY_HA_PURETONE_LEFT_ONOFF;
    private final String KEY_HA_PURETONE_LEFT_FREQ;
    private final String KEY_HA_PURETONE_LEFT_DBFS;
    private final String KEY_HA_PURETONE_RIGHT_ONOFF;
    private final String KEY_HA_PURETONE_RIGHT_FREQ;
    private final String KEY_HA_PURETONE_RIGHT_DBFS;
    private final String KEY_HA_MIXMODE_A2DP_ONOFF;
    private final String KEY_HA_MIXMODE_A2DP_LEFT_DRC_ONOFF;
    private final String KEY_HA_MIXMODE_A2DP_RIGHT_DRC_ONOFF;
    private final String KEY_HA_MIXMODE_A2DP_LEFT_MFA_ONOFF;
    private final String KEY_HA_MIXMODE_A2DP_RIGHT_MFA_ONOFF;
    private final String KEY_HA_MIXMODE_A2DP_LEFT_GAIN;
    private final String KEY_HA_MIXMODE_A2DP_RIGHT_GAIN;
    private final String KEY_HA_MIXMODE_SCO_ONOFF;
    private final String KEY_HA_MIXMODE_SCO_LEFT_DRC_ONOFF;
    private final String KEY_HA_MIXMODE_SCO_RIGHT_DRC_ONOFF;
    private final String KEY_HA_MIXMODE_SCO_LEFT_MFA_ONOFF;
    private final String KEY_HA_MIXMODE_SCO_RIGHT_MFA_ONOFF;
    private final String KEY_HA_MIXMODE_SCO_LEFT_GAIN;
    private final String KEY_HA_MIXMODE_SCO_RIGHT_GAIN;
    private final String KEY_HA_MIXMODE_VP_ONOFF;
    private final String KEY_HA_MIXMODE_VP_LEFT_DRC_ONOFF;
    private final String KEY_HA_MIXMODE_VP_RIGHT_DRC_ONOFF;
    private final String KEY_HA_MIXMODE_VP_LEFT_MFA_ONOFF;
    private final String KEY_HA_MIXMODE_VP_RIGHT_MFA_ONOFF;
    private final String KEY_HA_MIXMODE_VP_LEFT_GAIN;
    private final String KEY_HA_MIXMODE_VP_RIGHT_GAIN;
    private final String KEY_HA_TUNINGMODE_STATUS;
    private final String KEY_HA_TESTMODE_STATUS;
    private final String KEY_HA_RESTORE_TYPE;
    private final String KEY_HA_LEFT_MUTE_STATUS;
    private final String KEY_HA_RIGHT_MUTE_STATUS;
    private final String KEY_HA_HOWLING_DETECTION_ONOFF;
    private final String KEY_HA_HOWLING_DETECTION_FRAME_SIZE;
    private final String KEY_HA_MPO_ADJUSTMENT_ONOFF;
    private final String KEY_HA_MPO_ADJUSTMENT_VALUE;
    private final String KEY_HA_INEAR_DETECTION_ONOFF;
    private final String KEY_HA_MIC_CONTROL_CHANNEL;
    private final String KEY_HA_AUDIOGRAM_INFO;
    private final String KEY_HA_COMPENSATION_INFO;
    /**
     * All keys are final yet left unset here, so every constructor must assign each one exactly
     * once or the class will not compile.
     */
    private final String KEY_HEAR_THROUGH_MODE;


    /**
     * Keys for features outside the hearing-aid group, assigned in the constructor like the
     * others.
     */
    private final String KEY_VIVID_PT_AFC_ONOFF;
    private final String KEY_VIVID_PT_LDNR_ONOFF;
    private final String KEY_HEARING_TEST_MODE_ONOFF;

    /**
     * The fields from here on are mutable state, unlike the final keys above, and stay null until
     * something assigns them.
     */
    private LorvevelHaUserEQSetting mLorvevelHaUserEQSetting;
    private LorvevelHaListener mLorvevelHaListener;
    private LorvevelHaVolumeLevelSetting mLorvevelHaVolumeLevelSetting;
    /**
     * Per-mode settings; a LinkedList keeps them in the order they are added.
     */
    private LinkedList<LorvevelHaSpecificModeSetting> mLorvevelHaSpecificModeSettingList;
    /**
     * Zero until assigned, so a count of zero cannot be told apart from "not yet read".
     */
    private int mModeMaxCount;
    /**
     * Zero until assigned, so index 0 is also what an unset field reads as; code using it cannot
     * assume a mode was actually selected.
     */
    private int mRunningModeIndex;
    /**
     * Holds the other earbud's audiogram separately from the local one; it stays null until
     * assigned.
     */
    private LorvevelAudiogramPoint[] mPartnerAudiogramPoints;

}
