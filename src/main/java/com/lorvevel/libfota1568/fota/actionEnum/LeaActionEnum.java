/*
 * UNKNOWN comes first, followed by start, commit and cancel states.
 */
package com.lorvevel.libfota1568.fota.actionEnum;

/** States of the LE Audio FOTA state machine. */
public enum LeaActionEnum {
    UNKNOWN, StartFota, Commit, Cancel
}
