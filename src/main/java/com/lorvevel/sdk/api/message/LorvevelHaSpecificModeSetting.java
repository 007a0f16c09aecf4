/*
 * Binds a mode-table entry to its index and an int status, fixed at construction. The table is
 * kept by reference and is null when built without arguments.
 */
package com.lorvevel.sdk.api.message;

/** One entry of the hearing-aid mode table. */
public class LorvevelHaSpecificModeSetting {
    /**
     * Separate from the table's own modeIndex, and nothing checks that the two agree.
     */
    private int index;
    private LorvevelHaSpecificModeTable table;
    private int status;

    public LorvevelHaSpecificModeSetting() {
    }

    public LorvevelHaSpecificModeSetting(int index, LorvevelHaSpecificModeTable table, int status) {
        this.index = index;
        this.table = table;
        this.status = status;
    }

    public int getIndex() {
        return index;
    }

    public LorvevelHaSpecificModeTable getTable() {
        return table;
    }

    public int getStatus() {
        return status;
    }
}
