/*
 * Mutable pair of int ids, one gesture and one action, set through the constructor or the setters.
 * Both start at 0, and no check limits either value.
 */
package com.lorvevel.sdk.api.message;

/** One gesture and the action mapped to it. */
public class LorvevelGestureSettings {
    private int gestureId;
    private int actionId;

    public LorvevelGestureSettings() {
    }

    public LorvevelGestureSettings(int gestureId, int actionId) {
        this.gestureId = gestureId;
        this.actionId = actionId;
    }

    public int getGestureId() {
        return gestureId;
    }

    public void setGestureId(int gestureId) {
        this.gestureId = gestureId;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }
}
