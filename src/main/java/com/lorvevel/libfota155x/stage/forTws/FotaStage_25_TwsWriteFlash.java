/*
 * Builds the partner's flash-write stage from the image's write payloads, passing 2 as the last
 * argument where the agent's write stage passes 1.
 */
package com.lorvevel.libfota155x.stage.forTws;

import static com.lorvevel.libbase.RaceCommand.packet.fota.FotaPayloads.*;

import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FlashStage;

/** Writes the partner's image, 512 bytes per command; the agent forwards it. */
public class FotaStage_25_TwsWriteFlash extends FlashStage {
    public FotaStage_25_TwsWriteFlash(LorvevelRaceOtaMgr mgr, byte[] image) {
        super(mgr, "FotaStage_25_TwsWriteFlash", RACE_WRITE, FotaStageEnum.WriteFlash, write(image), (byte) 2);
        // Rounds up, so a 513-byte image takes (513 + 511) / 512 = 2 commands; a whole 1024-byte
        // image takes exactly 2.
        gTotalWriteCmdCount = (image.length + 511) / 512;
    }
}
