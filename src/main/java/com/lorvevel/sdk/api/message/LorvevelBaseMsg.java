/*
 * Envelope shared by the SDK's message classes. Subclasses put their payload in msgContent as an
 * untyped Object, so readers must cast it to the type that matches the message id.
 */
package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.LorvevelMessageID;

/** A result or pushed report of the SDK: the id of the call it answers and its content. */
public class LorvevelBaseMsg {
    private LorvevelMessageID msgID;
    private Object msgContent;
    private boolean push;

    public LorvevelBaseMsg() {
    }

    public LorvevelMessageID getMsgID() {
        return msgID;
    }

    public void setMsgID(LorvevelMessageID msgID) {
        this.msgID = msgID;
    }

    public Object getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(Object msgContent) {
        this.msgContent = msgContent;
    }

    public boolean isPush() {
        return push;
    }

    public void setPush(boolean push) {
        this.push = push;
    }

    /**
     * Writes the same field as setMsgID, so either setter can be used and whichever is called last
     * wins.
     */
    public void setMessageId(LorvevelMessageID id) {
        this.msgID = id;
    }
}
