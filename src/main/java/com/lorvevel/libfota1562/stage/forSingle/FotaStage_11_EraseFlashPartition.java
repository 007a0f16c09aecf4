/*
 * Builds the erase stage for the connected device, with the relay flag false and the payload from
 * erase(length). It then records how many erase commands the length needs.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import static com.lorvevel.libbase.RaceCommand.packet.fota.FotaPayloads.*;

import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStageSteps;

/** Erases the FOTA partition, 4 KB per command. */
public class FotaStage_11_EraseFlashPartition extends FotaStageSteps {
    public FotaStage_11_EraseFlashPartition(Lorvevel1562FotaMgr mgr, int length) {
        super(mgr, "FotaStage_11_EraseFlashPartition", FotaStageEnum.Erase, RACE_ERASE, false, erase(length));
        // Rounds up to whole 4096-byte units: 10000 bytes gives (10000 + 4095) / 4096 = 3, 4096
        // gives 1, and 0 gives 0. The first slot is 0 here, where the relay stage passes 1, and -1
        // fills the third slot.
        setCmdCounts(0, (length + 4095) / 4096, -1);
    }
}
