/*
 * Routes upgrade control to the upgrade adapter, which is fetched again from
 * ConnectionHolder.gaiaConnection on each call.
 */
package jp.melvalia.lib.baristacore

import android.net.Uri

import jp.melvalia.lib.baristacore.connections.ConnectionHolder
import jp.melvalia.lib.baristacore.gaia.GAIAUpgradeAdapter

class UpgradeImpl: BaristaUpgrade {
    override fun isUpgrading(): Boolean {
        // Without a connection or adapter this reports false, so "not upgrading" looks the same as
        // "not connected".
        return adapter?.isUpgrading ?: false
    }

    override fun start(uri: Uri) {
        adapter?.startUpgrade(uri)
    }

    override fun abort() {
        adapter?.abortUpgrade()
    }

    override fun confirm(confirmation: BaristaUpgrade.Confirmation, options: BaristaUpgrade.ConfirmationOption) {
        adapter?.confirmUpgrade(confirmation, options)
    }

    private val adapter: GAIAUpgradeAdapter?
        get() = ConnectionHolder.gaiaConnection?.upgradeAdapter
}
