/*
 * Stage steps; the ordinal is the param of engine error reports, with None as 0.
 */
package com.lorvevel.libfota155x.constant;

/** The step a 155x FOTA stage performs. */
public enum FotaStageEnum {
    None, GetAgentClientVersion, GetModelName, GetLeLinkStatus, SetLeConnectionParam, TwsActiveFotaPreparation,
    GetState, ErasePartition, WriteFlash, CheckIntegrity, Commit, Cancel
}
