/*
 * Pushes each GAIA session open or closed change to the handler's event sink, if one is set.
 */
package jp.melvalia.kh.khflutter

internal class SessionStateObserver(
    private val handler: SessionStateStreamHandler
) : (Boolean) -> Unit {

    override fun invoke(isOpened: Boolean) {
        handler.eventSink?.success(isOpened)
    }
}
