/*
 * The stage type the queue runs, adding the answer wait in milliseconds.
 */
package com.lorvevel.libfota155x.stage;

import com.lorvevel.libbase.stage.IRaceStage;

/** A stage of the 155x FOTA engine. */
public interface ILorvevelFotaStage extends IRaceStage {
    int getRspTimeoutMs();
}
