package com.lorvevel.sdk.api.message;

/** One audiogram point: frequency (Hz) and hearing level (dB). */
public class LorvevelAudiogramPoint {
    private int freq;
    private int db;

    public LorvevelAudiogramPoint() {
    }

    public LorvevelAudiogramPoint(int freq, int db) {
        this.freq = freq;
        this.db = db;
    }

    public int getFreq() {
        return freq;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public int getDb() {
        return db;
    }

    public void setDb(int db) {
        this.db = db;
    }
}
