/*
 * A message from the user; the one-argument constructor gives id -1 and the current time.
 */
package app.chat

import java.util.Date

class OutgoingMessage(
    id: Long,
    message: String,
    timestamp: Long
) : ChatMessage(id, message, timestamp) {
    constructor(message: String) : this(-1, message, Date().time)
}
