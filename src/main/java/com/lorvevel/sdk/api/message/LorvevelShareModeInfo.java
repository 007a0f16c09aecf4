/*
 * Holds a single int share-mode state that can be compared with the constants in ShareModeState.
 */
package com.lorvevel.sdk.api.message;

/** Share-mode state. */
public class LorvevelShareModeInfo {
    private int state;

    public LorvevelShareModeInfo() {
    }

    public LorvevelShareModeInfo(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** Share-mode states as the device reports them. */
    public static class ShareModeState {
        /**
         * A default-constructed instance already has state 0, which equals this constant.
         */
        public static final int STATE_SET_SUCCESS = 0;
    }
}
