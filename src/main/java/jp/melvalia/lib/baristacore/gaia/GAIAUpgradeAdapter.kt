/*
 * Drives a firmware upgrade on a GAIA device and reports it to a BaristaUpgradeListener. Commands
 * (start, abort, confirm) go out as requests through the RequestManager; progress, errors and
 * chunk-size reports come back through an UpgradeSubscriber registered in prepare. Each progress
 * publication replaces the stored progress, which isUpgrading reads, and is routed either to
 * completion handling (END type) or to progress, step and confirmation callbacks. Request failures
 * and subscriber errors both end in onUpgradeError, so the listener sees a single error path.
 */
package jp.melvalia.lib.baristacore.gaia

import android.content.Context
import android.net.Uri
import android.os.Handler

import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.UpgradeSubscriber
import com.qualcomm.qti.gaiaclient.core.requests.RequestManager
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.requests.qtil.AbortUpgradeRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.ConfirmUpgradeRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.StartUpgradeRequest
import com.qualcomm.qti.gaiaclient.core.upgrade.data.ChunkSizeType
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpdateOptions
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeErrorStatus
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeFail
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeInfoType
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeProgress
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeState

import jp.melvalia.lib.baristacore.Barista
import jp.melvalia.lib.baristacore.BaristaUpgrade
import jp.melvalia.lib.baristacore.BaristaUpgradeListener
import jp.melvalia.lib.baristacore.utils.Utils

class GAIAUpgradeAdapter(
    val context: Context,
    private val requestManager: RequestManager,
    private val publicationManager: PublicationManager
) {

    /**
     * Set only by prepare; callbacks arriving before it are dropped by the safe calls.
     */
    private var listener: BaristaUpgradeListener? = null

    /**
     * Chunk sizes reported by the device through onChunkSize; each stays null until its kind is
     * reported.
     */
    var availableSize: Int? = null
    private set

    var defaultSize: Int? = null
    private set

    var setSize: Int? = null
    private set

    var expectedSize: Int? = null
    private set

    /**
     * Read only when startUpgrade builds its options; when useDefault is true only isLogged is
     * passed and the three upload settings are ignored.
     */
    var useDefault: Boolean = false
    var isLogged: Boolean = false
    var isUploadFlushed: Boolean = false
    var isUploadAcknowledged: Boolean = true
    var chunkSize: Int = 250

    /**
     * Overwritten by every publication and reset by startUpgrade.
     */
    var progress: UpgradeProgress = UpgradeProgress.state(UpgradeState.INITIALISATION)
    /**
     * Zero means no upload progress has been timed yet; calcRemainTime sets it on the first upload
     * report.
     */
    private var timeStartTransfer: Long = 0L
    /**
     * A no-argument Handler binds to the looper of the thread that builds this adapter, so
     * construction needs a thread with a looper.
     */
    private val handler = Handler()

    /**
     * True for every state other than INITIALISATION, ABORTED and COMPLETE, so it reads false
     * right after startUpgrade until the first progress publication arrives.
     */
    val isUpgrading: Boolean
    get() = progress.state != UpgradeState.INITIALISATION && progress.state != UpgradeState.ABORTED && progress.state != UpgradeState.COMPLETE


    private val upgradeSubscriber: UpgradeSubscriber = object : UpgradeSubscriber {

        // The field is updated before dispatch, so onUpgradeProgress can read progress and get
        // this same publication.
        override fun onProgress(p: UpgradeProgress) {
            Utils.LogDebug(TAG, "onProgress: ${p.state}")
            progress = p
            when {
                p.type == UpgradeInfoType.END -> onUpgradeComplete(p.state)
                else -> onUpgradeProgress(p)
            }
        }

        override fun onError(error: UpgradeFail) {
            Utils.LogDebug(TAG, "onError: $error")
            onUpgradeError(error)
        }

        // Chunk-size kinds other than the three listed are ignored.
        override fun onChunkSize(chunkSizeType: ChunkSizeType, size: Int) {
            when (chunkSizeType) {
                ChunkSizeType.AVAILABLE -> availableSize = size
                ChunkSizeType.DEFAULT -> defaultSize = size
                ChunkSizeType.SET -> setSize = size
                else -> {}
            }
        }
    }

    /**
     * The cast throws ClassCastException unless the listener also implements
     * BaristaUpgradeListener.
     */
    fun prepare(listener: Barista.Listener) {
        this.listener = listener as BaristaUpgradeListener
        publicationManager.subscribe(upgradeSubscriber)
    }

    /**
     * Drops any pending handler messages before unsubscribing.
     */
    fun release() {
        handler.removeCallbacksAndMessages(null)
        publicationManager.unsubscribe(upgradeSubscriber)
    }

    /**
     * resetData runs first so the previous run's state and start time do not leak into the new
     * upgrade's isUpgrading or time estimate.
     */
    fun startUpgrade(firmwareUri: Uri) {
        resetData()

        val updateOptions = if (useDefault) {
            UpdateOptions(isLogged)
        } else {
            UpdateOptions(isLogged, isUploadFlushed, isUploadAcknowledged, chunkSize)
        }
        val request = StartUpgradeRequest(
                        firmwareUri,
                        updateOptions,
                        object : RequestListener<Void?, Void?, Void?> {
                            override fun onProgress(progress: Void?) {}
                            override fun onComplete(result: Void?) {}
                            // A start failure carries no detail, so it is reported as a GAIA
                            // initialisation error.
                            override fun onError(error: Void?) { onUpgradeError(UpgradeFail(UpgradeErrorStatus.GAIA_INITIALISATION_ERROR)) } }
        )

        // -1 marks that the library's default chunk size is used; otherwise it records the chunk
        // size that was requested.
        expectedSize = if (useDefault) -1 else chunkSize

        requestManager.execute(context, request)
    }

    fun abortUpgrade() {
        Utils.LogDebug(TAG, "abortUpgrade")
        requestManager.execute(
            context,
            AbortUpgradeRequest()
        )
    }

    /**
     * The confirmation and the chosen option are converted to the library's types; a failed
     * request is reported as an upgrade process error.
     */
    fun confirmUpgrade(confirmation: BaristaUpgrade.Confirmation, option: BaristaUpgrade.ConfirmationOption) {
        Utils.LogDebug(TAG, "confirmUpgrade")
        val options = with(BaristaUpgrade.ConfirmationOption) { option.toConfirmationOptions() }
        val request = ConfirmUpgradeRequest(
            confirmation.to(),
            options,
            object: RequestListener<Void?, Void?, Void?> {
                override fun onComplete(result: Void?) {}
                override fun onError(error: Void?) { onUpgradeError(UpgradeFail(UpgradeErrorStatus.UPGRADE_PROCESS_ERROR)) }
                override fun onProgress(progress: Void?) {} }
        )
        requestManager.execute(context, request)
    }

    private fun onUpgradeComplete(state: UpgradeState) {
        Utils.LogDebug(TAG, "onUpgradeComplete $state")
        // END publications in any other state produce no callback.
        when (state) {
            UpgradeState.COMPLETE -> listener?.onUpgradeFinish()
            UpgradeState.ABORTED -> listener?.onUpgradeAborted()
            else -> {}
        }
    }

    private fun onUpgradeError(upgradeFail: UpgradeFail) {
        Utils.LogDebug(TAG, "onUpgradeError ${upgradeFail.message}")
        // The library error type is mapped to the Barista error enum, and the raw code is passed
        // on unchanged.
        val errorType = BaristaUpgrade.Error.from(upgradeFail.errorType)
        val errorCode = upgradeFail.errorCode
        listener?.onUpgradeError(errorType, errorCode)
    }

    private fun onUpgradeProgress(upgradeProgress: UpgradeProgress) {
        // A publication with a null type is ignored.
        when (upgradeProgress.type ?: return) {
            UpgradeInfoType.UPLOAD_PROGRESS -> {
                // Reads the stored progress, which onProgress has just set to this same
                // publication.
                val remainTime = calcRemainTime(progress.uploadProgress)
                listener?.onUpgradeProgress(progress.uploadProgress.toFloat(), remainTime)
            }

            UpgradeInfoType.STATE -> {
                listener?.onUpgradeStepHasChanged(BaristaUpgrade.State.from(upgradeProgress.state))
            }

            UpgradeInfoType.CONFIRMATION -> {
                // Each library option is converted, and the results are passed as an array beside
                // the mapped confirmation kind.
                listener?.onUpgradeRequestConfirmation(BaristaUpgrade.Confirmation.from(upgradeProgress.confirmation), upgradeProgress.options.map { with(BaristaUpgrade.ConfirmationOption) { it.toBaristaConfirmationOption() } }.toTypedArray())
            }

            else -> { }
        }
    }

    private fun resetData() {
        progress = UpgradeProgress.state(UpgradeState.INITIALISATION)
        timeStartTransfer = 0L
    }

    // Estimates the remaining milliseconds from the elapsed time and the uploaded percentage.
    private fun calcRemainTime(progress: Double): Int {
        // The first upload report only starts the clock, so it has zero elapsed time and yields 0.
        if (timeStartTransfer == 0L) {
            timeStartTransfer = System.currentTimeMillis()
        }
        // Elapsed time is scaled by remaining over done. For example, 25 percent after 10000 ms
        // gives 75 / 25 * 10000 = 30000 ms. At 0 percent with time elapsed the quotient is
        // Infinity, which toInt clamps to Int.MAX_VALUE.
        val remainTime =
            ((100 - progress) / progress * (System.currentTimeMillis() - timeStartTransfer)).toInt()
        Utils.LogDebug(TAG, "RemainTime $remainTime (start: $timeStartTransfer progress: $progress)")
        return remainTime
    }

    companion object {
        private val TAG = GAIAUpgradeAdapter::class.simpleName
    }
}
