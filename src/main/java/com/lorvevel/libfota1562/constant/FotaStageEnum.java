/*
 * Each stage stores one in mFotaStageIndex; FotaStage_00_Query always uses GetState, whatever it
 * asks.
 */
package com.lorvevel.libfota1562.constant;

/** The step a 1562 FOTA stage performs. */
public enum FotaStageEnum {
    Unknown, GetRofsVersion, GetBatery, GetState, StartTransaction, Erase, Write, CheckIntegrity, ComparePartitionFS, Commit, Reset, Cancel
}
