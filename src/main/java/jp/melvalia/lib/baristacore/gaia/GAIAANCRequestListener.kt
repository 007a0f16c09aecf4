/*
 * Request callback shared by GAIAANCAdapter's set requests. Progress and result carry no data
 * (Void), and each callback only writes a log line under the adapter's tag, forwarding nothing
 * further.
 */
package jp.melvalia.lib.baristacore.gaia

import com.qualcomm.qti.gaiaclient.core.data.Reason
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener

import jp.melvalia.lib.baristacore.utils.Utils

/**
 * ANC設定リクエストリスナ管理用
 */
class GAIAANCRequestListener internal constructor() :
    RequestListener<Void, Void, Reason> {
    override fun onProgress(empty: Void?) {
        Utils.LogDebug(GAIAANCAdapter.TAG, "ANCAdapter onProgress")
    }

    override fun onComplete(empty: Void?) {
        Utils.LogDebug(GAIAANCAdapter.TAG, "ANCAdapter onComplete")
    }

    override fun onError(error: Reason?) {
        Utils.LogError(GAIAANCAdapter.TAG, "ANCAdapter onError: $error")
    }
}
