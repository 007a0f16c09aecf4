/*
 * Builds the start-transaction stage for the connected device itself, with the relay flag false.
 * Its payload comes from one, built from the byte 1 and the single-FOTA settings' mode cast to a
 * byte, so the mode must be set before construction.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import static com.lorvevel.libbase.RaceCommand.packet.fota.FotaPayloads.*;

import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStageSteps;

/** Starts the transaction on the device. */
public class FotaStage_01_StartTranscation extends FotaStageSteps {
    public FotaStage_01_StartTranscation(Lorvevel1562FotaMgr mgr) {
        super(mgr, "FotaStage_01_StartTranscation", FotaStageEnum.StartTransaction, RACE_START, false, one((byte) 1, (byte) mgr.getFotaSingleSettings().mode()));
    }
}
