package app.callbacks

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat

/**
 * [NotificationCompat.Builder] whose fields are set as properties: the reminder notification
 * sets them in one `apply` block. Each property passes its value to the builder's setter.
 */
class NotificationBuilder(context: Context, channelId: String) : NotificationCompat.Builder(context, channelId) {

    /** Holds the small icon and time set on it directly; [build] passes them to the builder. */
    @get:JvmName("notificationFields")
    val notification = Notification()

    @get:JvmName("contentIntentField")
    @set:JvmName("contentIntentField")
    var contentIntent: PendingIntent? = null
        set(value) {
            field = value
            setContentIntent(value)
        }

    @get:JvmName("colorField")
    @set:JvmName("colorField")
    var color: Int = 0
        set(value) {
            field = value
            setColor(value)
        }

    @get:JvmName("priorityField")
    @set:JvmName("priorityField")
    var priority: Int = 0
        set(value) {
            field = value
            setPriority(value)
        }

    @get:JvmName("contentTextField")
    @set:JvmName("contentTextField")
    var contentText: CharSequence? = null
        set(value) {
            field = value
            setContentText(value)
        }

    @get:JvmName("contentTitleField")
    @set:JvmName("contentTitleField")
    var contentTitle: CharSequence? = null
        set(value) {
            field = value
            setContentTitle(value)
        }

    /** Sets or clears the notification flag [mask] (auto cancel, ongoing, alert once). */
    fun setFlag(mask: Int, value: Boolean) {
        when (mask) {
            Notification.FLAG_AUTO_CANCEL -> setAutoCancel(value)
            Notification.FLAG_ONGOING_EVENT -> setOngoing(value)
            Notification.FLAG_ONLY_ALERT_ONCE -> setOnlyAlertOnce(value)
        }
    }

    /** Sets [style] as the builder's big-text style. */
    fun setStyle(style: NotificationStyle): NotificationBuilder {
        setStyle(NotificationCompat.BigTextStyle().bigText(style.bigText))
        return this
    }

    override fun build(): Notification {
        if (notification.icon != 0) {
            setSmallIcon(notification.icon)
        }
        setWhen(notification.`when`)
        return super.build()
    }

    companion object {
        private const val MAX_CHARSEQUENCE_LENGTH = 5 * 1024

        /** Cuts [cs] to the length a notification keeps, as the builder does with its texts. */
        fun limitCharSequenceLength(cs: CharSequence?): CharSequence? {
            if (cs == null) return cs
            if (cs.length > MAX_CHARSEQUENCE_LENGTH) {
                return cs.subSequence(0, MAX_CHARSEQUENCE_LENGTH)
            }
            return cs
        }
    }
}
