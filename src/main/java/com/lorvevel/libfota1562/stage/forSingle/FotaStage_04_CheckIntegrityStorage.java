/*
 * Builds the integrity-check stage for the connected device, with the relay flag false. The
 * payload's second byte is 3 when the manager reports TWS and 1 otherwise, followed by the
 * manager's storage type, all read at construction.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import static com.lorvevel.libbase.RaceCommand.packet.fota.FotaPayloads.*;

import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStageSteps;

/** Has the device check the image it received. */
public class FotaStage_04_CheckIntegrityStorage extends FotaStageSteps {
    public FotaStage_04_CheckIntegrityStorage(Lorvevel1562FotaMgr mgr) {
        super(mgr, "FotaStage_04_CheckIntegrityStorage", FotaStageEnum.CheckIntegrity, RACE_INTEGRITY, false, one((byte) 1, (byte) (mgr.isTws() ? 3 : 1), mgr.getFotaStorageType()));
    }
}
