package common

import app.actions2.PushImageTarget

/**
 * The push service names its message's image target `PushNotificationHelper`; the first commit
 * holds it as [PushImageTarget]: it keeps the message's data, title and text and, once the image
 * is loaded, shows the "new playlist" notification with the first URL extra the message holds.
 */
typealias PushNotificationHelper = PushImageTarget
