package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.stage.IRaceStage;

/** A stage of the 1562 MMI manager. */
public interface ILorvevelMmiStage extends IRaceStage {
}
