/*
 * Receives Firebase Cloud Messaging data messages and turns them into a playlist notification.
 * onMessageReceived drops any message that has no "message" entry, or whose "version" is blank,
 * not a number or below 300. For each other message it stores a new PushNotificationHelper and
 * queues a PushImageTask with the thumbnail URL on the main handler, passing this service to both.
 * showPlaylistNotification is a static entry point that takes the service; it builds a media-style
 * notification whose tap and Play action open MainActivity with the push URL as an extra, and
 * posts it under a fixed ID.
 */
package com.at

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle
import atradio.app.R
import channels.PlaylistChannel
import common.PushImageTask
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import app.actions2.CrashReporter
import common.PushNotificationHelper

class PushOsnFcmService : FirebaseMessagingService() {
    @JvmField
    var notificationHelper: PushNotificationHelper? = null

    companion object {
        @JvmStatic
        fun showPlaylistNotification(
            service: PushOsnFcmService, requestCodeStr: String?,
            pushUrl: String?, subText: String?, messageBody: String?, bitmap: Bitmap?,
        ) {
            // Returns without posting when this context, or the base of a wrapping context, is an
            // Activity that is destroyed or finishing.
            val context: Context = service.applicationContext
            if (context is Activity) {
                val activity = context
                if (activity.isDestroyed || activity.isFinishing) {
                    return
                }
            } else if (context is ContextWrapper) {
                val baseContext = context.baseContext
                if (baseContext is Activity) {
                    val activity = baseContext
                    if (activity.isDestroyed || activity.isFinishing) {
                        return
                    }
                }
            }
            // Zero serves as the PendingIntent request code and as the compact-view index of the
            // Play action, the only action added.
            val requestCode = 0
            val intent = Intent(context, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra(requestCodeStr, pushUrl)
            // FLAG_IMMUTABLE exists from API 23, hence the split. With a fixed request code and
            // target, FLAG_UPDATE_CURRENT replaces the extras of the existing PendingIntent, and
            // FLAG_ONE_SHOT lets it fire once.
            val mFlag =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
            val pendingIntent =
                PendingIntent.getActivity(context, requestCode , intent, mFlag)
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            val notificationBuilder = NotificationCompat.Builder(
                context,
                "fcm_new_playlists"
            )
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            notificationBuilder.setSmallIcon(R.drawable.play_circle_24)
            // The hex literal is beyond Int range, so Kotlin types it as Long; toInt() keeps its
            // 32 bits as the colour int.
            notificationBuilder.setColor(0xfffd5620.toInt())
            notificationBuilder.addAction(R.drawable.ic_play_36, "Play", pendingIntent)
            val style = MediaStyle()
            style.setShowActionsInCompactView(requestCode)
            notificationBuilder.setStyle(style)
            notificationBuilder.setContentTitle(subText)
            notificationBuilder.setAutoCancel(true)
            notificationBuilder.setContentText(messageBody)
            notificationBuilder.setSound(defaultSoundUri)
            notificationBuilder.setContentIntent(pendingIntent)
            notificationBuilder.setPriority(Notification.PRIORITY_MAX)
            notificationBuilder.setLargeIcon(bitmap)
            // Notification channels exist from API 26; on earlier versions NotificationCompat
            // ignores the channel id given to the builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PlaylistChannel.prepare()
                val notificationChannel = PlaylistChannel.create()
                notificationManager?.createNotificationChannel(notificationChannel)
            }
            notificationBuilder.setPriority(Notification.PRIORITY_MAX)
            val notification = notificationBuilder.build()
            notification.defaults = notification.defaults or Notification.DEFAULT_LIGHTS
            // Because the ID is fixed at 10, each playlist notification replaces the one still
            // shown from an earlier push.
            notificationManager?.notify(10, notification)
        }
    }


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        val message = data["message"] ?: return
        val title = data["title"]   // may be null?
        var minBuild = data["version"]
        // A missing "version" counts as "300", the lowest accepted value. Traced through the
        // checks below: "" returns at the blank check, "299" fails the minimum, and "abc" throws
        // NumberFormatException, which is reported before returning.
        if (minBuild == null) {
            minBuild = "300"
        }
        if (minBuild.isBlank()) {
            return
        } else {
            var minVersion = 0
            try {
                minVersion = minBuild.toInt()
                if (minVersion < 300) {
                    return
                }
            } catch (e: NumberFormatException) {
                CrashReporter.report(e, false)
                return
            }
            val imageUrl = data["thumbnail_url"]

            // The helper is built for each message, so it holds that message's data, title and text.
            notificationHelper = PushNotificationHelper(
                data, this, title, message
            )
            // The image task is queued on the application's main handler with the URL, which is
            // null when "thumbnail_url" is absent.
            BaseApplication.mainHandler.post(PushImageTask(
                imageUrl, this
            ))

            remoteMessage.from

            // Check if message contains a data payload.
            if (remoteMessage.data.isNotEmpty()) {
                remoteMessage.data.toString()
            }

            // Check if message contains a notification payload.
            if (remoteMessage.notification != null) {
                remoteMessage.notification
            }
        }
    }

    override fun onNewToken(token: String) {
    }

}
