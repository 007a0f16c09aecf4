/*
 * Wraps a list of LorvevelAncSettings as a base message whose id is ANC_STATUS, so a listener can
 * recognise it by id.
 */
package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.LorvevelMessageID;

import java.util.List;

/** ANC settings read or changed. */
public class LorvevelAncStatusMsg extends LorvevelBaseMsg {
    public LorvevelAncStatusMsg(List<LorvevelAncSettings> content) {
        setMsgContent(content);
        setMsgID(LorvevelMessageID.ANC_STATUS);
    }
}
