/*
 * Tags the size passed to UpgradeSubscriber.onChunkSize with which of the three chunk sizes it is.
 */
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

/**
 * Chunk sizes reported while an upgrade is set up.
 */
public enum ChunkSizeType {
    AVAILABLE, DEFAULT, SET
}
