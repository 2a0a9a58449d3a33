/*
 * Forwards two notification calls to NotificationRepository and supplies defaults for the optional
 * arguments.
 */
package onesignal.notifications

import com.onesignal.notifications.internal.data.impl.NotificationRepository

object NotificationsDefaults {
    /**
     * The cast throws ClassCastException when d is not a NotificationRepository.
     */
    suspend fun listNotificationsForOutstanding(d: AppInitializer, list: List<*>? = null): Any? {
        return (d as NotificationRepository).listNotificationsForOutstanding(list)
    }

    suspend fun markAsConsumed(d: AppInitializer, id: Int, consumed: Boolean, tag: String? = null, dismissed: Boolean = true): Any? {
        return (d as NotificationRepository).markAsConsumed(id, consumed, tag, dismissed)
    }
}
