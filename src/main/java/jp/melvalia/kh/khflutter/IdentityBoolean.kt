/*
 * Returns the given Boolean unchanged, as a (Boolean) -> Boolean function object.
 */
package jp.melvalia.kh.khflutter

internal object IdentityBoolean : (Boolean) -> Boolean by ({ it })
