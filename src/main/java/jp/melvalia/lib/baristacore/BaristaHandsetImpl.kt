/*
 * Turns a Boolean into a multipoint request to the handsetAdapter of
 * ConnectionHolder.gaiaConnection, which is looked up again on every call.
 */
package jp.melvalia.lib.baristacore

import com.qualcomm.qti.gaiaclient.core.data.HandsetServiceInfo
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.MultipointType

import jp.melvalia.lib.baristacore.connections.ConnectionHolder

class BaristaHandsetImpl : BaristaHandset {
    private fun getAdapter() = ConnectionHolder.gaiaConnection?.handsetAdapter

    override fun setMultipointEnable(enable: Boolean) {
        with(getAdapter()) {
            // A null adapter skips the call; true sends MULTI_POINT and false sends SINGLE_POINT,
            // under HandsetServiceInfo.MULTIPOINT_TYPE.
            this?.setMultipointEnable(
                HandsetServiceInfo.MULTIPOINT_TYPE,
                if (enable) MultipointType.MULTI_POINT else MultipointType.SINGLE_POINT
                )
        }
    }
}
