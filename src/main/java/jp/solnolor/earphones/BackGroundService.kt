package jp.solnolor.earphones

import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.final_inc.connect.R

open class BackGroundService : Service() {
    companion object {
        private val TAG = "BackgroundService"
    }
    override fun onBind(intent: Intent): IBinder? {
        return null
    }
    override fun onCreate() {
        super.onCreate()
        var CHANNEL_ID = "messages"

        // startForeground needs a notification on a channel, and channels exist only from API 26,
        // so earlier versions run without a foreground notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val builder = NotificationCompat.Builder(this,CHANNEL_ID)
                .setContentText("Device is Disconnected please find it!")
                .setContentTitle("Device is Disconnected!")
                .setSmallIcon(R.drawable.launch_background)

            // Promotes the service so it keeps running in the background; the channel id has to
            // match a channel that is already registered. From API 34 the type declared in the
            // manifest must be given as well.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(101, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE)
            } else {
                startForeground(101, builder.build())
            }
        }
    }
}
