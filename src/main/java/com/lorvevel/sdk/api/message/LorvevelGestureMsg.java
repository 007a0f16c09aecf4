/*
 * Stores the settings list as content and leaves msgID unset, so the id stays null here.
 */
package com.lorvevel.sdk.api.message;

import java.util.List;

/** Gesture settings read. */
public class LorvevelGestureMsg extends LorvevelBaseMsg {
    public LorvevelGestureMsg(List<LorvevelGestureSettings> content) {
        setMsgContent(content);
    }
}
