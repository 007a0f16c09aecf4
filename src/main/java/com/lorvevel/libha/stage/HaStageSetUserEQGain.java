/*
 * Writes both ears' user EQ gains to config 0x0F as one block and reports the status with the
 * block that was sent.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libha.LorvevelHaMgr;

import java.util.HashMap;

/** Writes config 0x0F (SetUserEQGain). */
public class HaStageSetUserEQGain extends HaStageConfig {
    public HaStageSetUserEQGain(LorvevelHaMgr mgr, int leftBase, HashMap<Integer, Integer> leftGains, int rightBase, HashMap<Integer, Integer> rightGains) {
        super(mgr, "HaStageSetUserEQGain", false, 0x0F, gains(leftBase, leftGains, rightBase, rightGains), (st, v) -> mgr.gLorvevelHaListenerMgr.notifyHaUserEQGain(st, v));
    }

    private static byte[] gains(int leftBase, HashMap<Integer, Integer> left, int rightBase, HashMap<Integer, Integer> right) {
        // 102 bytes hold two ears of 51 each: a base byte at 0 and at 51, each followed by 50 gain
        // bytes from putGains.
        byte[] out = new byte[102];
        putGains(out, 0, leftBase, left);
        putGains(out, 51, rightBase, right);
        return out;
    }
}
