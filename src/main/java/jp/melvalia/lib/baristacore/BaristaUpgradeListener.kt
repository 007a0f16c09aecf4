/*
 * Callback contract that reports upgrade progress, state changes, errors, abort, confirmation
 * requests and completion, using BaristaUpgrade enums rather than library types.
 */
package jp.melvalia.lib.baristacore

interface BaristaUpgradeListener {
    fun onUpgradeProgress(percentage: Float, remainingTime: Int)
    fun onUpgradeStepHasChanged(point: BaristaUpgrade.State)
    fun onUpgradeError(error: BaristaUpgrade.Error, rawCode: Int)
    fun onUpgradeAborted()
    /**
     * options are the answers the device accepts.
     */
    fun onUpgradeRequestConfirmation(
        confirmationType: BaristaUpgrade.Confirmation,
        options: Array<BaristaUpgrade.ConfirmationOption>
    )

    fun onUpgradeFinish()
}
