/*
 * Fixed set of upgrade states, from NONE to ERROR, for callers to compare.
 */
package jp.melvalia.rubthelamp.data

enum class UpgradeState {
    NONE,
    DATA_TRANSFER,
    VALIDATION,
    TRANSFER_COMPLETE,
    COMMIT,
    IN_PROGRESS,
    ERROR
}
