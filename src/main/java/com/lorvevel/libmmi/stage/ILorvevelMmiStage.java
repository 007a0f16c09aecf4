package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.stage.IRaceStage;

/** A stage of the MMI manager. */
public interface ILorvevelMmiStage extends IRaceStage {
}
