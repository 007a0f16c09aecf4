/*
 * Two values name the left or the right side.
 */
package com.lorvevel.sdk.api.utils;

/** Side of an earbud. */
public enum AudioChannel {
    STEREO_LEFT, STEREO_RIGHT
}
