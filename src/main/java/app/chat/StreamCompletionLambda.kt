/*
 * Requests a completion for the chat history and appends the response body, line by line, to
 * answerMessage's text. After every line it republishes the messages list on the main thread, so
 * observers see the reply grow. Once reading ends or fails, the reader is closed, the "###" and
 * "</s>" markers are removed, and the final list is published.
 */
package app.chat

import androidx.lifecycle.MutableLiveData
import app.media3.AppConfig
import app.actions2.CrashReporter
import com.at.ui.chat.Completion
import com.at.ui.chat.Message
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.await

class StreamCompletionLambda(
    val repository: ChatRepository,
    val history: List<Message>,
    val answerMessage: AssistantMessage,
    val liveData: MutableLiveData<List<ChatMessage>>,
    val messages: List<ChatMessage>,
) {
    suspend fun invoke() {
        var reader: BufferedReader? = null
        try {
            val response = repository.chatServiceHolder.chatService.createCompletion(
                Completion(AppConfig.chatModel, AppConfig.chatPrompt, history, true)
            ).await()

            reader = BufferedReader(
                InputStreamReader(
                    response.byteStream()
                )
            )
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                if (line == "") {
                    answerMessage.text += "\n"
                } else {
                    answerMessage.text += line
                }
                // LiveData values must be set on the main thread, hence the switch.
                withContext(Dispatchers.Main) {
                    AppendMessagesLambda(liveData, messages).invoke()
                }
            }
        } catch (e: Throwable) {
            CrashReporter.report(e, false)
        } finally {
            try {
                reader?.close()
                answerMessage.text = stripTokens(answerMessage.text)
                withContext(Dispatchers.Main) {
                    UpdateMessagesLambda(liveData, messages).invoke()
                }
            } catch (e: IOException) {
                CrashReporter.report(e, false)
            }
        }
    }

    private fun stripTokens(text: String): String {
        val pattern = Pattern.compile("###|</s>")
        val matcher = pattern.matcher(text)
        return matcher.replaceAll("")
    }
}
