/*
 * Watches handset service info from Barista, and only the multipoint type changes DeviceModel, as
 * a true or false value in isMultiPointEnabled.
 */
package jp.melvalia.rubthelamp.service

import android.util.Log
import com.qualcomm.qti.gaiaclient.core.data.HandsetServiceInfo
import com.qualcomm.qti.gaiaclient.core.data.Reason
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.MultipointType
import jp.melvalia.lib.baristacore.Barista
import jp.melvalia.rubthelamp.data.DeviceModel

class HandsetListener : Barista.HandsetListener() {

    override fun onInfo(info: HandsetServiceInfo?, update: Any?) {
        if (info == HandsetServiceInfo.MULTIPOINT_TYPE) {
            // The cast assumes that update is a MultipointType whenever info is MULTIPOINT_TYPE.
            // MULTI_POINT gives true, and any other type gives false.
            val type = update as MultipointType

            DeviceModel.connectionState.isMultiPointEnabled.onNext(
                type == MultipointType.MULTI_POINT
            )
        } else {
            Log.d("AncListener", "onInfo: $info, $update")
        }
    }

    /**
     * Errors are ignored.
     */
    override fun onError(info: HandsetServiceInfo?, reason: Reason?) {
    }
}
