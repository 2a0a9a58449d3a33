/*
 * On each broadcast it receives, posts a reminder notification when at least seven days have
 * passed since Options.lastUsing, and a tap opens MainActivity in a new task. The body text goes
 * through NotificationBuilder.limitCharSequenceLength for both the collapsed text and the expanded
 * style, and the title is set only when its localized string is not blank.
 */
package com.at

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import app.callbacks.NotificationBuilder
import app.callbacks.NotificationStyle
import app.media3.MediaTextUtils
import atradio.app.R
import com.at.components.options.Options
import kotlin.time.Duration.Companion.days

/**
 * Shows a reminder notification when the app has been unused for a week,
 * to re-engage the user.
 */
class BootReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Both sides are epoch milliseconds and 7 days is 604,800,000 ms, so a lastUsing of
        // 1,000,000,000,000 posts only once the clock reaches 1,000,604,800,000.
        if (System.currentTimeMillis() >= Options.lastUsing + 7.days.inWholeMilliseconds) {

            val intent = Intent(context, MainActivity::class.java)
                .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }

            // FLAG_IMMUTABLE exists only from API 23, so older versions get FLAG_ONE_SHOT alone;
            // request code 0 makes later reminders reuse the same PendingIntent.
            val pendingIntent =
                PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    else PendingIntent.FLAG_ONE_SHOT
                )

            val appName = MediaTextUtils.getLocalizedText(context, R.string.so_many_days_without_music)
            val content = MediaTextUtils.getLocalizedText(context, R.string.lets_play_some_music)
            val mNotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            val builder = NotificationBuilder(context, "playback_notification")
                .apply {
                    contentIntent = pendingIntent
                    notification.icon = R.drawable.play_circle_24
                    notification.`when` = 0L
                    color = -0x2a9e0
                    // FLAG_AUTO_CANCEL removes the notification once the user taps it.
                    setFlag(Notification.FLAG_AUTO_CANCEL, true)
                    setStyle(
                        NotificationStyle(0)
                            .apply {
                                bigText = NotificationBuilder.limitCharSequenceLength(content)
                            }
                    )
                    priority = 1
                    contentText = NotificationBuilder.limitCharSequenceLength(content)
                }

            // A null or blank title leaves the builder's title unset.
            if (appName != null && !appName.isBlank()) {
                builder.contentTitle = NotificationBuilder.limitCharSequenceLength(appName)
            }

            // Notification ID 0 makes a new reminder replace an earlier one instead of stacking,
            // and nothing is posted when the manager lookup yields null.
            mNotificationManager?.notify(0, builder.build())
        }
    }
}
