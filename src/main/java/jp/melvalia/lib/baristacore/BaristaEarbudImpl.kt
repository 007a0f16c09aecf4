/*
 * Forwards each earbud query to ConnectionHolder.gaiaConnection's earbudAdapter, which is read
 * again on every call; a null connection or adapter makes the call silently do nothing.
 */
package jp.melvalia.lib.baristacore

import jp.melvalia.lib.baristacore.connections.ConnectionHolder

class BaristaEarbudImpl : BaristaEarbud {
    private fun getAdapter() = ConnectionHolder.gaiaConnection?.earbudAdapter

    override fun getSecondarySerialNumber() {
        getAdapter()?.getSecondarySerialNumber()
    }

    override fun getWhichIsPrimary() {
        getAdapter()?.getWhichIsPrimary()
    }
}
