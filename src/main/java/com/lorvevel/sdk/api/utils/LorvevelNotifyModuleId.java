/*
 * Pairs each notification module constant with a fixed integer id and a text label, exposed
 * through two getters.
 */
package com.lorvevel.sdk.api.utils;

/**
 * Ids rise in declaration order but are sparse, so ordinal() differs from the id:
 * NOTIFY_AGENT_BATTERY has ordinal 4 but value 101.
 */
public enum LorvevelNotifyModuleId {
    NOTIFY_ANC_STATUS(5,"NOTIFY_ANC_STATUS"),
    NOTIFY_ADAPTIVE_EQ_INDEX(21, "NOTIFY_ADAPTIVE_EQ_INDEX"),
    NOTIFY_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS(24, "NOTIFY_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS"),
    NOTIFY_CUSTOMER_BASE(100, "NOTIFY_CUSTOMER_BASE"),
    NOTIFY_AGENT_BATTERY(101, "NOTIFY_AGENT_BATTERY"),
    NOTIFY_PARTNER_BATTERY(102, "NOTIFY_PARTNER_BATTERY"),
    NOTIFY_BOX_BATTERY(103, "NOTIFY_BOX_BATTERY"),
    NOTIFY_AWS_STATE(104, "NOTIFY_AWS_STATE"),
    NOTIFY_TOUCH_STATE(200, "NOTIFY_TOUCH_STATE"),
    NOTIFY_ADVANCED_PASSTHROUGH(208, "NOTIFY_ADVANCED_PASSTHROUGH"),
    NOTIFY_ENVIRONMENT_DETECTION_INFO(300, "NOTIFY_ENVIRONMENT_DETECTION_INFO"),
    NOTIFY_WIND_INFO(301,"NOTIFY_WIND_INFO"),
    NOTIFY_ENVIRONMENT_DETECTION_STATUS(302, "NOTIFY_ENVIRONMENT_DETECTION_STATUS"),
    NOTIFY_WIND_DETECTION_STATUS(303,"NOTIFY_WIND_DETECTION_STATUS"),
    NOTIFY_HA_LEVEL_INDEX(702,"NOTIFY_HA_LEVEL_INDEX"),
    NOTIFY_HA_VOLUME_INDEX(705,"NOTIFY_HA_VOLUME_INDEX"),
    NOTIFY_HA_MODE_INDEX(707,"NOTIFY_HA_MODE_INDEX"),
    NOTIFY_HA_AEA_CONFIGURATION(709,"NOTIFY_HA_AEA_CONFIGURATION"),
    NOTIFY_HA_BEAMFORMING_SETTING(711,"NOTIFY_HA_BEAMFORMING_SETTING"),
    NOTIFY_HA_TURNING_MODE_SWITCH(719,"NOTIFY_HA_TURNING_MODE_SWITCH"),
    NOTIFY_HA_TEST_MODE_SWITCH(720,"NOTIFY_HA_TEST_MODE_SWITCH"),
    NOTIFY_HA_MIC_CONTROL_CNANNEL(728, "NOTIFY_HA_MIC_CONTROL_CNANNEL"),
    NOTIFY_HEAR_THROUGH_SWITCH(4797, "NOTIFY_HEAR_THROUGH_SWITCH"),
    /**
     * The lone semicolon ends the constant list so that fields and the constructor can follow.
     */
    ;

    private int mValue;
    /**
     * Each label repeats its constant's name, so getDescription matches name() for every constant
     * here.
     */
    private String mDescription;
    /**
     * Enum constructors are implicitly private, so the constants above are the only instances.
     */
    LorvevelNotifyModuleId(int value, String description){
        this.mValue = value;
        this.mDescription = description;
    }

    /**
     * Returns the integer id, for example 4797 for NOTIFY_HEAR_THROUGH_SWITCH.
     */
    public int getValue(){
        return mValue;
    }

    public String getDescription(){
        return mDescription;
    }
}
