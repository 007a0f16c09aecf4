package com.lorvevel.libha.stage;

import com.lorvevel.libbase.stage.IRaceStage;

/** A stage of the hearing-aid manager. */
public interface ILorvevelHaStage extends IRaceStage {
}
