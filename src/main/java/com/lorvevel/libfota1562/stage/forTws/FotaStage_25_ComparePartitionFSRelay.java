/*
 * Builds the file-system compare stage relayed to the partner, with the relay flag true and a
 * payload built by one from the single byte 1, as in the single stage.
 */
package com.lorvevel.libfota1562.stage.forTws;

import static com.lorvevel.libbase.RaceCommand.packet.fota.FotaPayloads.*;

import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStageSteps;

/** Has the partner compare its file system partition. */
public class FotaStage_25_ComparePartitionFSRelay extends FotaStageSteps {
    public FotaStage_25_ComparePartitionFSRelay(Lorvevel1562FotaMgr mgr) {
        super(mgr, "FotaStage_25_ComparePartitionFSRelay", FotaStageEnum.ComparePartitionFS, RACE_COMPARE_FS, true, one((byte) 1));
    }
}
