/*
 * Builds the agent's flash-write stage from the image's write payloads, passing 1 as the last
 * argument where the partner stages pass 2.
 */
package com.lorvevel.libfota155x.stage.forSingle;

import static com.lorvevel.libbase.RaceCommand.packet.fota.FotaPayloads.*;

import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FlashStage;

/** Writes the image to the agent, 512 bytes per command. */
public class FotaStage_15_WriteFlash extends FlashStage {
    public FotaStage_15_WriteFlash(LorvevelRaceOtaMgr mgr, byte[] image) {
        super(mgr, "FotaStage_15_WriteFlash", RACE_WRITE, FotaStageEnum.WriteFlash, write(image), (byte) 1);
        // Rounds up, so a 1000-byte image takes (1000 + 511) / 512 = 2 write commands.
        gTotalWriteCmdCount = (image.length + 511) / 512;
    }
}
