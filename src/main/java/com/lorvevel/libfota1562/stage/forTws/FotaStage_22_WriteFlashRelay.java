/*
 * Builds the flash-write stage relayed to the partner, with the relay flag true. The packets come
 * from write(image), and the count slots are set as in the single stage, except for the leading 1.
 */
package com.lorvevel.libfota1562.stage.forTws;

import static com.lorvevel.libbase.RaceCommand.packet.fota.FotaPayloads.*;

import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStageSteps;

/** Writes the image to the partner. */
public class FotaStage_22_WriteFlashRelay extends FotaStageSteps {
    public FotaStage_22_WriteFlashRelay(Lorvevel1562FotaMgr mgr, byte[] image) {
        super(mgr, "FotaStage_22_WriteFlashRelay", FotaStageEnum.Write, RACE_WRITE, true, write(image));
        // Example: 1025 bytes gives (1025 + 511) / 512 = 3 write commands; -1 leaves the erase
        // slot unset.
        setCmdCounts(1, -1, (image.length + 511) / 512);
    }
}
