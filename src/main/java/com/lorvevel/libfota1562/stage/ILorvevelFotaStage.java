/*
 * Contract for a stage of the 1562 FOTA engine: each stage reports its error code and its response
 * timeout in milliseconds.
 */
package com.lorvevel.libfota1562.stage;

import com.lorvevel.libbase.stage.IRaceStage;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;

/** A stage of the 1562 FOTA engine. */
public interface ILorvevelFotaStage extends IRaceStage {
    FotaErrorEnum getErrorCode();
    int getRspTimeoutMS();
}
