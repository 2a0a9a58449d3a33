package app.chat

/**
 * ChatService 包装类
 */
class ChatServiceHolder(val chatService: ChatService)
