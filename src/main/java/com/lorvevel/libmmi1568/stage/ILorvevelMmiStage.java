package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.stage.IRaceStage;

/** A stage of the 1568 MMI manager. */
public interface ILorvevelMmiStage extends IRaceStage {
}
