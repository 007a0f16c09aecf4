package com.lorvevel.libutils;

/** Shared value types of the SDK. */
public class Common {
    /** One gesture and the action mapped to it. */
    public static class LorvevelGestureInfo {
        private int mGestureId;
        private int mActionId;

        public LorvevelGestureInfo() {
        }

        public LorvevelGestureInfo(int gestureId, int actionId) {
            mGestureId = gestureId;
            mActionId = actionId;
        }

        public int getGestureId() { return mGestureId; }
        public void setGestureId(int id) { mGestureId = id; }
        public int getActionId() { return mActionId; }
        public void setActionId(int id) { mActionId = id; }
    }
}
