/*
 * Queues erase commands for the agent, recipient byte 1, sized to the image length.
 */
package com.lorvevel.libfota155x.stage.forSingle;

import static com.lorvevel.libbase.RaceCommand.packet.fota.FotaPayloads.*;

import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FlashStage;

/** Erases the agent's FOTA partition, one 4 KB block per command. */
public class FotaStage_14_ErasePartition extends FlashStage {
    public FotaStage_14_ErasePartition(LorvevelRaceOtaMgr mgr, int length) {
        super(mgr, "FotaStage_14_ErasePartition", RACE_ERASE, FotaStageEnum.ErasePartition, erase(length), (byte) 1);
        // Rounds up to whole blocks: 10000 bytes gives (10000 + 4095) / 4096 = 3.
        gRealEraseCmdCount = (length + 4095) / 4096;
    }
}
