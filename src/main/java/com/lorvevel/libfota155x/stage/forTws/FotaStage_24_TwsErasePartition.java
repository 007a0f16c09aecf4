/*
 * Builds the erase stage for the partner's partition from erase payloads of the given length,
 * passing 2 as the last argument like the other partner stage.
 */
package com.lorvevel.libfota155x.stage.forTws;

import static com.lorvevel.libbase.RaceCommand.packet.fota.FotaPayloads.*;

import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FlashStage;

/** Erases the partner's FOTA partition; the agent forwards it. */
public class FotaStage_24_TwsErasePartition extends FlashStage {
    public FotaStage_24_TwsErasePartition(LorvevelRaceOtaMgr mgr, int length) {
        super(mgr, "FotaStage_24_TwsErasePartition", RACE_ERASE, FotaStageEnum.ErasePartition, erase(length), (byte) 2);
        // Rounds up to whole 4096-byte blocks: a length of 5000 gives (5000 + 4095) / 4096 = 2
        // commands, and a length of 0 gives 0.
        gRealEraseCmdCount = (length + 4095) / 4096;
    }
}
