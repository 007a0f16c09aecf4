/*
 * Declares the contract for stages of the 1568 FOTA manager, adding to each RACE stage a report of
 * which later stages a device answer lets it skip.
 */
package com.lorvevel.libfota1568.fota.stage;

import com.lorvevel.libbase.stage.IRaceStage;

/** A stage of a 1568 FOTA manager. */
public interface ILorvevelFotaStage extends IRaceStage {
    /** Stages a device answer lets the manager leave out. */
    enum SKIP_TYPE {
        None, All_stages, WritePartnerStateCheckIntegrity_stages
    }

    SKIP_TYPE getSkipType();
}
