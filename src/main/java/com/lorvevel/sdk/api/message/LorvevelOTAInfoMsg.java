/*
 * Stores a LorvevelOTAInfo as message content through setMsgContent.
 */
package com.lorvevel.sdk.api.message;


/** FOTA state of the device. */
public class LorvevelOTAInfoMsg extends LorvevelBaseMsg {
    public LorvevelOTAInfoMsg(LorvevelOTAInfo content) {
        setMsgContent(content);
    }
}
