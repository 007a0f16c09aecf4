/*
 * Builds the start-transaction stage relayed to the partner, with the relay flag true. Unlike the
 * single stage, the mode byte comes from the dual settings, so a TWS run must set those, not the
 * single settings.
 */
package com.lorvevel.libfota1562.stage.forTws;

import static com.lorvevel.libbase.RaceCommand.packet.fota.FotaPayloads.*;

import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStageSteps;

/** Starts the transaction on the partner. */
public class FotaStage_01_StartTranscationRelay extends FotaStageSteps {
    public FotaStage_01_StartTranscationRelay(Lorvevel1562FotaMgr mgr) {
        super(mgr, "FotaStage_01_StartTranscationRelay", FotaStageEnum.StartTransaction, RACE_START, true, one((byte) 1, (byte) mgr.getFotaDualSettings().mode()));
    }
}
