/*
 * Creates the app's notification channels and posts, updates and cancels its notifications.
 * Channel maps each channel ID to its string resources and importance, and initChannelIfNeeded or
 * initChannel registers the UPGRADE and CONNECTION channels on Android O and later. Builder
 * gathers options in its public properties, freezes them into a Notification in buildFor, then
 * posts it with notify. The service notification, UpgradeNotification and
 * removeServiceNotification all use serviceNotificationId, so each replaces or clears what another
 * posted.
 */
package jp.melvalia.rubthelamp.util

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.PendingIntent.FLAG_CANCEL_CURRENT
import android.app.PendingIntent.FLAG_IMMUTABLE
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat

import com.final_inc.connect.R

import jp.melvalia.kh.khflutter.MainActivity
import jp.melvalia.rubthelamp.RubTheLampApplication
import jp.melvalia.rubthelamp.data.DeviceModel

object NotificationHelper {

    /**
     * Each constant's raw value doubles as its channel ID; the getters below pick resources per
     * constant with exhaustive when expressions.
     */
    enum class Channel(val rawValue: String) {
        UPGRADE("Upgrade"),
        CONNECTION("Connection"),
        DEBUG("Debug"),
        ;

        val id: String = rawValue


        /**
         * Resource ID of the notification channel display name
         */
        val displayNameId: Int
            @StringRes
            get() = when (this) {
                UPGRADE -> R.string.text_upgrade_notification_channel_name
                CONNECTION -> R.string.text_connection_notification_channel_name
                DEBUG -> R.string.text_debug_notification_channel_name
            }

        @get:StringRes
        val descriptionId: Int
            get() = when (this) {
                UPGRADE -> R.string.text_upgrade_notification_channel_description
                CONNECTION -> R.string.text_connection_notification_channel_description
                DEBUG -> R.string.text_debug_notification_channel_description
            }

        /**
         * Below API N this yields IMPORTANCE_NONE for every constant; channels are only built here
         * on O and later, where the per-constant value applies.
         */
        @get:TargetApi(Build.VERSION_CODES.N)
        val priority: Int
            get() = when {
                Build.VERSION.SDK_INT < Build.VERSION_CODES.N -> NotificationManager.IMPORTANCE_NONE
                else -> when (this) {
                    UPGRADE -> NotificationManager.IMPORTANCE_HIGH
                    CONNECTION -> NotificationManager.IMPORTANCE_NONE
                    DEBUG -> NotificationManager.IMPORTANCE_LOW
                }
            }
    }

    /**
     * DEBUG is left out, so neither init method registers a Debug channel.
     */
    private val definedChannels = arrayListOf(
        Channel.UPGRADE,
        Channel.CONNECTION
    )

    /**
     * Equal to Channel.UPGRADE.id, so UpgradeNotification posts to the same channel the init
     * methods register.
     */
    private const val upgradeChannelId = "Upgrade"
    private const val connectionChannelId = "Connection"
    private const val debugChannelId = "Debug"

    /**
     * Posting with this ID replaces whatever notification currently holds it.
     */
    const val serviceNotificationId = 1

    /**
     * Initialize channels for notifications if needed
     */
    fun initChannelIfNeeded(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Existing channels are skipped, so a repeat call leaves the current name and settings
            // untouched.
            definedChannels.forEach { channel ->
                manager.getNotificationChannel(channel.id) ?: run {
                    NotificationChannel(
                        channel.id,
                        context.getString(channel.displayNameId),
                        channel.priority
                    ).apply {
                        description = context.getString(channel.descriptionId)
                        setShowBadge(false)
                    }.run {
                        manager.createNotificationChannel(this)
                    }
                }
            }
        }
    }

    /**
     * Initialize channels for notifications
     */
    fun initChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Registers every defined channel unconditionally; for an ID that already exists the
            // platform updates its name and description rather than adding a duplicate.
            definedChannels.forEach { channel ->
                NotificationChannel(
                    channel.id,
                    context.getString(channel.displayNameId),
                    channel.priority
                ).apply {
                    description = context.getString(channel.descriptionId)
                    setShowBadge(false)
                }.run {
                    manager.createNotificationChannel(this)
                }
            }
        }
    }

    fun getServiceNotification(context: Context): Notification {
        return createServiceNotification(context).getNotification()
    }

    /**
     * Posts only while background mode is on; otherwise nothing is shown and nothing is removed.
     */
    fun setServiceNotification(context: Context) {
        if (RubTheLampApplication.backgroundModeEnabled) {
            createServiceNotification(context)
                .setNotification()
        }
    }

    fun removeServiceNotification(context: Context) =
        removeNotification(context, serviceNotificationId)

    fun removeNotification(context: Context, id: Int) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(id)
    }

    /**
     * A null or blank device name becomes an empty title; the text is the upgrade channel's
     * display name, and every Builder option keeps its default.
     */
    private fun createServiceNotification(context: Context) =
        Builder(context,
            DeviceModel.staticInfo.deviceName.value.takeUnless { it.isNullOrBlank() } ?: "",
            context.getString(R.string.text_upgrade_notification_channel_name)
        ).buildFor(Channel.UPGRADE)

    /**
     * Set the public properties before buildFor, which reads them once; buildFor must also run
     * before getNotification and setNotification, which use the Notification it stores.
     */
    class Builder (
        private val context: Context,
        private val titleDeviceName: String,
        private val text: String
    ) {

        // Position on a 0 to 100 scale; for example 40 draws a bar 40 percent full, and null adds
        // no bar.
        var progress: Int? = null

        var launchAction: Bundle? = null

        var launchable = true

        var id = serviceNotificationId

        // Read only when launchable is true; null counts as true, so a tap dismisses the
        // notification.
        var autoRemove: Boolean? = true

        /**
         * Longer text shown with BigTextStyle when set.
         */
        var bigText: String? = null

        private val actions: MutableList<NotificationCompat.Action> = ArrayList()

        private var notification: Notification? = null

        private val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        @TargetApi(Build.VERSION_CODES.O)
        fun buildFor(channel: Channel): Builder {
            val builder = NotificationCompat.Builder(context, channel.id)
                .setSmallIcon(R.drawable.icon_hp_notification)
                .setContentTitle(titleDeviceName)
                .setContentText(text)

            bigText?.let {
                builder.setStyle(
                    NotificationCompat.BigTextStyle().bigText(it)
                )
            }

            progress?.let {
                builder.setProgress(100, it, false)
            }

            if (launchable) {
                builder.setContentIntent(createLaunchActivityIntent(launchAction))
                    .setAutoCancel(autoRemove ?: true)
            }

            actions.forEach {
                builder.addAction(it)
            }

            // Stored for getNotification and setNotification; a later buildFor call overwrites it.
            notification = builder.build()
            return this
        }

        // Throws if buildFor has not run yet.
        fun getNotification(): Notification = notification!!

        // Posts under id, replacing any notification already shown with the same ID.
        fun setNotification() {
            notificationManager.notify(id, notification)
        }

        // Request code 0 with FLAG_CANCEL_CURRENT cancels the previous PendingIntent for
        // MainActivity, so an older notification's tap target stops working and the newest extras
        // win.
        private fun createLaunchActivityIntent(extra: Bundle? = null): PendingIntent {
            val launchIntent = Intent(context, MainActivity::class.java)
            if (extra != null) {
                launchIntent.putExtras(extra)
            }
            // SINGLE_TOP hands the intent to a MainActivity already on top instead of stacking a
            // new one.
            launchIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            return PendingIntent.getActivity(
                context, 0,
                launchIntent, FLAG_CANCEL_CURRENT or FLAG_IMMUTABLE
            )
        }
    }

    class UpgradeNotification(val context: Context) {

        private val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        /**
         * Creates the Upgrade channel itself when absent, so this works even if no init method
         * ran; the channel's visible name is then its raw ID and its description fixed English
         * text.
         */
        fun setNotification(titleDeviceName: String, text: String) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (notificationManager.getNotificationChannel(upgradeChannelId) == null) {
                    val channel = NotificationChannel(
                        upgradeChannelId,
                        upgradeChannelId,
                        NotificationManager.IMPORTANCE_HIGH
                    )
                    channel.description = "Headphone upgrade"
                    notificationManager.createNotificationChannel(channel)
                }
            }

            val builder = NotificationCompat.Builder(context, upgradeChannelId).apply {
                setSmallIcon(R.drawable.icon_hp_notification)
                setContentTitle(titleDeviceName)
                setContentText(text)
            }

            val notification = builder.build()

            // Uses the service ID, so this replaces a posted service notification and
            // removeServiceNotification also clears it.
            notificationManager.notify(serviceNotificationId, notification)
        }
    }
}
