/*
 * Immutable set of options for sending an upgrade, fixed at construction and read through the
 * getters.
 */
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

/**
 * How an upgrade file is sent: chunk size in bytes (the default when not given) and whether each
 * chunk waits for the device's acknowledgement.
 */
public class UpdateOptions {
    public static final int DEFAULT_CHUNK_SIZE = 250;

    private final boolean logged;
    private final boolean flushed;
    private final boolean acknowledged;
    private final int chunkSize;

    public UpdateOptions(boolean logged) {
        // The short form uses no flush, per-chunk acknowledgement and 250-byte chunks, and only
        // logged is chosen by the caller.
        this(logged, false, true, DEFAULT_CHUNK_SIZE);
    }

    public UpdateOptions(boolean logged, boolean flushed, boolean acknowledged, int chunkSize) {
        this.logged = logged;
        this.flushed = flushed;
        this.acknowledged = acknowledged;
        // chunkSize is stored unchecked, so zero or negative values pass through as given.
        this.chunkSize = chunkSize;
    }

    public boolean isLogged() {
        return logged;
    }

    public boolean isFlushed() {
        return flushed;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public int getChunkSize() {
        return chunkSize;
    }
}
