/*
 * Passes a (min, max) pair to Barista's user-set bands configuration call and drops any result.
 */
package jp.melvalia.kh.khflutter

import jp.melvalia.lib.baristacore.Barista

internal object ApplyBandRange : (Pair<Int, Int>) -> Unit by { (min, max) ->
    Barista
        .musicProcessing
        .getUserSetBandsConfiguration(min, max)
}
