package com.lorvevel.libpeq.model;

/** One EQ of the device's table: its category (1..100 preset, 101..104 custom) and where its data is kept. */
public class AudioPathRecord {
    public int catID;
    public int offset;

    public AudioPathRecord(int catID, int offset) {
        this.catID = catID;
        this.offset = offset;
    }
}
