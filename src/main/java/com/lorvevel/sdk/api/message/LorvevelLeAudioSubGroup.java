/*
 * Describes a sub-group by its index, raw codec id bytes, codec config and the BIS entries it
 * contains.
 */
package com.lorvevel.sdk.api.message;

/** One sub-group of a broadcast group. */
public class LorvevelLeAudioSubGroup {
    public int index;
    public byte[] codecId;
    public LorvevelCodecConfig codecConfig;
    public LorvevelLeAudioSubGroupBisInfo[] bisInfos;

    public LorvevelLeAudioSubGroup() {
    }
}
