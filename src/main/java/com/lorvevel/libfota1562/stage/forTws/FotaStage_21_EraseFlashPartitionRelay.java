/*
 * Builds the erase stage relayed to the partner, with the relay flag true. It uses the same
 * erase(length) payload as the single stage, but puts 1 in the first count slot.
 */
package com.lorvevel.libfota1562.stage.forTws;

import static com.lorvevel.libbase.RaceCommand.packet.fota.FotaPayloads.*;

import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStageSteps;

/** Erases the partner's FOTA partition. */
public class FotaStage_21_EraseFlashPartitionRelay extends FotaStageSteps {
    public FotaStage_21_EraseFlashPartitionRelay(Lorvevel1562FotaMgr mgr, int length) {
        super(mgr, "FotaStage_21_EraseFlashPartitionRelay", FotaStageEnum.Erase, RACE_ERASE, true, erase(length));
        // Example: 8193 bytes gives (8193 + 4095) / 4096 = 3 erase commands. The leading 1 is what
        // sets this count apart from the single stage's 0.
        setCmdCounts(1, (length + 4095) / 4096, -1);
    }
}
