package app.chat

import app.actions2.CrashReporter
import app.media3.AppConfig
import com.at.ui.chat.Completion
import com.at.ui.chat.CompletionChunk
import com.at.ui.chat.Message
import com.google.gson.Gson
import retrofit2.await

/**
 * Sends the conversation to the chat service and hands the streamed answer back piece by piece.
 */
class ChatRepository(val chatServiceHolder: ChatServiceHolder) {

    private val gson = Gson()

    /**
     * Requests a streamed completion of [messages]. The answer arrives as server-sent events, one
     * "data: " line per chunk, ended by "data: [DONE]". Each text delta is passed to [onToken]
     * with false; a chunk whose delta carries no text (the one that opens the answer) is passed
     * with true. The call returns when the stream ends; a failure is reported as non-fatal and
     * ends the answer where it stopped.
     */
    suspend fun streamChatCompletion(messages: List<Message>, onToken: (Boolean, String) -> Unit) {
        try {
            val body = chatServiceHolder.chatService.createCompletion(
                Completion(AppConfig.chatModel, AppConfig.chatPrompt, messages, true)
            ).await()
            body.charStream().buffered().use { reader ->
                while (true) {
                    val line = reader.readLine() ?: break
                    if (!line.startsWith("data:")) continue
                    val data = line.substring(5).trim()
                    if (data == "[DONE]") break
                    val chunk = gson.fromJson(data, CompletionChunk::class.java) ?: continue
                    for (choice in chunk.choices) {
                        val content = choice.delta?.content
                        if (content == null) onToken(true, "") else onToken(false, content)
                    }
                }
            }
        } catch (e: Exception) {
            CrashReporter.report(e, false)
        }
    }
}
