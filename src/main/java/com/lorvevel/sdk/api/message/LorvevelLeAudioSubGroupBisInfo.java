/*
 * Pairs a BIS index with its raw per-channel codec data bytes.
 */
package com.lorvevel.sdk.api.message;

/** One BIS of a sub-group. */
public class LorvevelLeAudioSubGroupBisInfo {
    public int index;
    public byte[] channelCodecData;

    public LorvevelLeAudioSubGroupBisInfo() {
    }
}
