/*
 * Builds the flash-write stage for the connected device, with the relay flag false and the packets
 * from write(image). It then records how many 512-byte commands the image needs.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import static com.lorvevel.libbase.RaceCommand.packet.fota.FotaPayloads.*;

import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStageSteps;

/** Writes the image, 512 bytes per command. */
public class FotaStage_12_WriteFlash extends FotaStageSteps {
    public FotaStage_12_WriteFlash(Lorvevel1562FotaMgr mgr, byte[] image) {
        super(mgr, "FotaStage_12_WriteFlash", FotaStageEnum.Write, RACE_WRITE, false, write(image));
        // Rounds up: a 1000-byte image gives (1000 + 511) / 512 = 2 commands, and an empty image
        // gives 0. Here -1 fills the second slot, where the erase stage puts its count.
        setCmdCounts(0, -1, (image.length + 511) / 512);
    }
}
