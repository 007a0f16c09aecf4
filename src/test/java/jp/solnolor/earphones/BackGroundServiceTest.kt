/*
 * Builds BackGroundService through Robolectric, which runs onCreate. The test checks that the
 * service went into the foreground with notification id 101 on the "messages" channel. That
 * notification's title, stored under the standard "android.title" extra, must show the
 * disconnected text. The service type must be FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE.
 */
package jp.solnolor.earphones

import android.app.Application
import android.content.pm.ServiceInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackGroundServiceTest {
    @Test
    fun startsInTheForegroundWithTheDisconnectedNotification() {
        val service = Robolectric.buildService(BackGroundService::class.java).create().get()
        val shadow = shadowOf(service)
        assertEquals(101, shadow.lastForegroundNotificationId)
        val notification = shadow.lastForegroundNotification
        assertEquals("messages", notification.channelId)
        assertEquals("Device is Disconnected!", notification.extras.getString("android.title"))
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE, service.foregroundServiceType)
    }
}
