/*
 * Both callbacks pass a status code with a message. SDKBaseControl invokes them on every global
 * listener, so one implementation may get results of calls it did not make.
 */
package com.lorvevel.sdk.api.control;

import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

/** Result of a read (onRead) or of a change or push (onChanged). */
public interface LorvevelDeviceListener {
    void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg);
    void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg);
}
