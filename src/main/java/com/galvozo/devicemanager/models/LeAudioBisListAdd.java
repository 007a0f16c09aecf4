/*
 * Wraps a list of broadcast items, keeping and returning the caller's list reference rather than a
 * copy.
 */
package com.galvozo.devicemanager.models;

import java.util.List;

public class LeAudioBisListAdd {

    private final List<LeAudioBisItem> list;

    public LeAudioBisListAdd(List<LeAudioBisItem> list) {
        this.list = list;
    }

    public List<LeAudioBisItem> getList() {
        return list;
    }
}
