package app.chat

/**
 * A suggested question shown as a chip above the conversation; tapping it sends its text.
 */
class PromptMessage(id: Long, text: String, timestamp: Long) : ChatMessage(id, text, timestamp)
