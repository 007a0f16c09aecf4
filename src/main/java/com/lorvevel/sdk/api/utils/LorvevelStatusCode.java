/*
 * Each outcome carries an int code from 0 to 3 and a short description. The codes equal the
 * ordinals but are stored explicitly, so getValue does not depend on declaration order.
 */
package com.lorvevel.sdk.api.utils;

/** Outcome of an SDK call as handed to its listener. */
public enum LorvevelStatusCode {
    STATUS_SUCCESS(0, "Success"),
    STATUS_FAIL(1, "Fail"),
    STATUS_CANCEL(2, "Cancel"),
    STATUS_TIMEOUT(3, "Timeout");

    private final int mValue;
    private final String mDescription;

    LorvevelStatusCode(int value, String description) {
        mValue = value;
        mDescription = description;
    }

    public final int getValue() { return mValue; }
    public final String getDescription() { return mDescription; }
}
