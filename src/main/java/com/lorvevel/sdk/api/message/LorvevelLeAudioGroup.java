/*
 * Holds a sync status and the array of sub-groups, both public, with 0 and null until filled.
 */
package com.lorvevel.sdk.api.message;

/** The broadcast group the earbuds are synced to. */
public class LorvevelLeAudioGroup {
    public int syncStatus;
    public LorvevelLeAudioSubGroup[] subGroups;

    public LorvevelLeAudioGroup() {
    }
}
