/*
 * Builds the integrity-check stage relayed to the partner, with the relay flag true. It uses the
 * same payload as the single stage: 3 when the manager reports TWS, 1 otherwise, then the storage
 * type.
 */
package com.lorvevel.libfota1562.stage.forTws;

import static com.lorvevel.libbase.RaceCommand.packet.fota.FotaPayloads.*;

import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStageSteps;

/** Has the partner check the image it received. */
public class FotaStage_04_CheckIntegrityStorageRelay extends FotaStageSteps {
    public FotaStage_04_CheckIntegrityStorageRelay(Lorvevel1562FotaMgr mgr) {
        super(mgr, "FotaStage_04_CheckIntegrityStorageRelay", FotaStageEnum.CheckIntegrity, RACE_INTEGRITY, true, one((byte) 1, (byte) (mgr.isTws() ? 3 : 1), mgr.getFotaStorageType()));
    }
}
