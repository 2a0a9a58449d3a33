package app.callbacks

/**
 * The expanded style of a [NotificationBuilder] notification, set as properties. [kind] 0 (the
 * only kind used, by the reminder) is the big-text style showing [bigText].
 */
class NotificationStyle(val kind: Int) {

    var bigText: CharSequence? = null
}
