/*
 * Writes the key map built from KeyActionInfo's to-set gestures into the key-map NV. The payload
 * is fixed at construction, and the status reaches listeners as a boolean.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

/** MmiStageSetKeyMap: RACE 0x0A01, answer handed to the listeners. */
public class MmiStageSetKeyMap extends MmiStage {
    public MmiStageSetKeyMap(LorvevelMmiMgr158x mgr) {
        super(mgr, 0x0A01, MmiStages158x.keyStruct(), 6, false);
        TAG = "MmiStageSetKeyMap";
    }

    @Override
    protected void onResp(byte status, byte[] data) {
        gLorvevelMmiListenerMgr.notifySetKeyMap(side(), status);
    }
}
