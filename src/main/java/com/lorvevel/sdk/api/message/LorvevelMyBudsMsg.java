/*
 * Stores a LorvevelMyBudsInfo as the message content through the base class's setMsgContent.
 */
package com.lorvevel.sdk.api.message;


/** Find-me state. */
public class LorvevelMyBudsMsg extends LorvevelBaseMsg {
    public LorvevelMyBudsMsg(LorvevelMyBudsInfo content) {
        setMsgContent(content);
    }
}
