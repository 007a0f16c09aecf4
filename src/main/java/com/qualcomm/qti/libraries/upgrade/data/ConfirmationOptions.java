/*
 * Answer choices offered with a CONFIRMATION progress; reordering them changes their wire values.
 */
package com.qualcomm.qti.libraries.upgrade.data;

/**
 * Answers to an upgrade confirmation; on the wire an option is its ordinal.
 */
public enum ConfirmationOptions {
    CANCEL, ABORT, CONFIRM, INTERACTIVE_COMMIT, SILENT_COMMIT
}
