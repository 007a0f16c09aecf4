/*
 * Stores the list as content but leaves msgID unset, so the id stays null until setMsgID is
 * called.
 */
package com.lorvevel.sdk.api.message;

import java.util.List;

/** EQ records read or changed. */
public class LorvevelEQStatusMsg extends LorvevelBaseMsg {
    public LorvevelEQStatusMsg(List<LorvevelEQSettings> content) {
        setMsgContent(content);
    }
}
