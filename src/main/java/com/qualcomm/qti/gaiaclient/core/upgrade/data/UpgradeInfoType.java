/*
 * Tells which field of an UpgradeProgress is meaningful; each factory there sets exactly one type.
 */
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

/**
 * Kinds of UpgradeProgress: STATE carries a new state, UPLOAD_PROGRESS a percentage, CONFIRMATION a question to answer, END the final state.
 */
public enum UpgradeInfoType {
    STATE, UPLOAD_PROGRESS, CONFIRMATION, END
}
