/*
 * Callbacks for completed ANC state, mode and leakthrough-gain changes, plus one for a rejected
 * request.
 */
package jp.melvalia.lib.baristacore

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.ANCState
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.Gain

interface BaristaANCListener {
    fun onSetANCStateCompleteListener(state: ANCState);

    fun onSetANCModeCompleteListener(mode: Int)

    fun onSetLeakthroughGainCompleteListener(gain: Gain)

    fun onRejected();
}
