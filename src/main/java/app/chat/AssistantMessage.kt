/*
 * Assistant chat message with id -1, stamped with its creation time.
 */
package app.chat


class AssistantMessage(message: String = "") :
    ChatMessage(id = -1, text = message, timestamp = System.currentTimeMillis())
