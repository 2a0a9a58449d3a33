/*
 * Base for chat entries; the text stays mutable while id and timestamp are fixed.
 */
package app.chat

abstract class ChatMessage(
    val id: Long,
    var text: String,
    val timestamp: Long
)
