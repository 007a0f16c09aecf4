/*
 * Declares callbacks for earbud events: position, secondary earbud connection and serial number,
 * handover start, and errors with a reason. The first three also carry a mustRefreshData flag.
 */
package jp.melvalia.lib.baristacore

import com.qualcomm.qti.gaiaclient.core.data.EarbudInfo
import com.qualcomm.qti.gaiaclient.core.data.Reason
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.EarbudPosition
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.HandoverInformation

interface BaristaEarbudListener {
    fun onEarbudPosition(position: EarbudPosition, mustRefreshData: Boolean)
    fun onSecondaryEarbudConnectionStateChanged(connected: Boolean, mustRefreshData: Boolean)
    fun onSecondarySerialNumber(serialNumber: String, mustRefreshData: Boolean)
    fun onHandoverStarted(info: HandoverInformation)
    fun onError(info: EarbudInfo, reason: Reason)
}
