/*
 * Wraps a device list as a message whose id the constructor sets to DEVICE_INFO, so callers need
 * not assign it.
 */
package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.LorvevelMessageID;

import java.util.List;
import com.lorvevel.sdk.api.device.LorvevelDevice;

/** Devices (agent, partner) with their names and versions. */
public class LorvevelDeviceInfoMsg extends LorvevelBaseMsg {
    public LorvevelDeviceInfoMsg(List<LorvevelDevice> content) {
        setMsgContent(content);
        setMsgID(LorvevelMessageID.DEVICE_INFO);
    }
}
