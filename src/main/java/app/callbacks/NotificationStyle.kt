package app.callbacks

import androidx.core.app.NotificationCompat

/**
 * Big-text style whose text is set as a property. [kind] 0 is the only kind used (the reminder's
 * expanded text).
 */
class NotificationStyle(val kind: Int) : NotificationCompat.BigTextStyle() {

    @get:JvmName("bigTextField")
    @set:JvmName("bigTextField")
    var bigText: CharSequence? = null
        set(value) {
            field = value
            bigText(value)
        }
}
