/*
 * Callback through which the LE Audio FOTA state machine reports each step it moves to.
 */
package com.lorvevel.libfota1568.fota.statemachine;

import com.lorvevel.libfota1568.fota.actionEnum.LeaActionEnum;

/** State changes of the LE Audio FOTA. */
public interface LorvevelLeaFotaStateListener {
    void onStateUpdate(LeaActionEnum leaActionEnum);
}
