/*
 * Maps firmware upgrade callbacks from Barista onto DeviceModel.upgradeState. Finish and abort
 * each publish to their own subject, then set the state to NONE and the progress to (0f, 0). An
 * error publishes the error and raw code, then sets the state to ERROR. Confirmation requests are
 * published and then answered at once, with no wait for the user.
 */
package jp.melvalia.rubthelamp.service

import android.content.Context
import android.util.Log
import jp.melvalia.lib.baristacore.Barista
import jp.melvalia.lib.baristacore.BaristaUpgrade
import jp.melvalia.rubthelamp.data.DeviceModel

class UpgradeStateListener(val context: Context) : Barista.UpgradeListener() {
    companion object {
        private const val TAG = "UpgradeStateListener"
    }

    override fun onUpgradeFinish() {
        // The finish signal goes out before state and progress are cleared, so subscribers can
        // still read the last progress when they handle it.
        DeviceModel.upgradeState.finishSubject.onNext(Unit)
        DeviceModel.upgradeState.state.update(BaristaUpgrade.State.NONE)
        DeviceModel.upgradeState.progress.update(0f to 0)
    }

    override fun onUpgradeRequestConfirmation(
        confirmationType: BaristaUpgrade.Confirmation,
        options: Array<BaristaUpgrade.ConfirmationOption>
    ) {
        // Subscribers are told about the request before the answer is sent below.
        DeviceModel.upgradeState.requestConfirmationSubject.onNext(confirmationType)

        // INTERACTIVE_COMMIT is chosen whenever it is offered. For example, [CONFIRM,
        // INTERACTIVE_COMMIT] gives INTERACTIVE_COMMIT, while [CONFIRM] gives CONFIRM. CONFIRM is
        // also the answer when options does not contain it.
        val option =
            if (options.contains(BaristaUpgrade.ConfirmationOption.INTERACTIVE_COMMIT))
                BaristaUpgrade.ConfirmationOption.INTERACTIVE_COMMIT
            else
                BaristaUpgrade.ConfirmationOption.CONFIRM
        Barista.upgrade.confirm(confirmationType, option)
    }

    override fun onUpgradeStepHasChanged(point: BaristaUpgrade.State) {
        Log.d(TAG, "onUpgradeStepHasChanged $point")

        DeviceModel.upgradeState.state.update(point)
    }

    override fun onUpgradeError(error: BaristaUpgrade.Error, rawCode: Int) {
        DeviceModel.upgradeState.errorSubject.onNext(error to rawCode)
        DeviceModel.upgradeState.state.update(BaristaUpgrade.State.ERROR)
    }

    override fun onUpgradeProgress(percentage: Float, remainingTime: Int) {
        // Stored as a pair of percentage and remaining time, for example 42.5f to 30.
        DeviceModel.upgradeState.progress.update(percentage to remainingTime)
    }

    override fun onUpgradeAborted() {
        Log.d(TAG, "onUpgradeAbort")

        DeviceModel.upgradeState.abortSubject.onNext(Unit)
        DeviceModel.upgradeState.state.update(BaristaUpgrade.State.NONE)
        DeviceModel.upgradeState.progress.update(0f to 0)
    }
}
