package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.stage.IRaceStage;

/** A stage of the 158x MMI manager. */
public interface ILorvevelMmiStage extends IRaceStage {
}
