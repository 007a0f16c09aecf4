/*
 * Declares earbud queries for the secondary serial number and the primary side; both return Unit.
 */
package jp.melvalia.lib.baristacore

interface BaristaEarbud {
    fun getSecondarySerialNumber()
    fun getWhichIsPrimary()
}
