/*
 * Builds the file-system compare stage for the connected device, with the relay flag false and a
 * payload built by one from the single byte 1.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import static com.lorvevel.libbase.RaceCommand.packet.fota.FotaPayloads.*;

import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStageSteps;

/** Has the device compare its file system partition. */
public class FotaStage_15_ComparePartitionFS extends FotaStageSteps {
    public FotaStage_15_ComparePartitionFS(Lorvevel1562FotaMgr mgr) {
        super(mgr, "FotaStage_15_ComparePartitionFS", FotaStageEnum.ComparePartitionFS, RACE_COMPARE_FS, false, one((byte) 1));
    }
}
