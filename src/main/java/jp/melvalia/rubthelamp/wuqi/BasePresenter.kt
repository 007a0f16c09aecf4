/*
 * Two lifecycle calls every presenter implements, start and destroy.
 */
package jp.melvalia.rubthelamp.wuqi

interface BasePresenter {
    fun onStart()

    fun onDestroy()
}
