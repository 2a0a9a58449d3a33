/*
 * Sends a user message and streams the assistant reply into the view model's newest-first message
 * list. The user message is published on Main, older entries become the request history, and an
 * empty assistant placeholder is filled in as tokens arrive.
 */
package app.chat

import com.at.ui.chat.ChatViewModel
import com.at.ui.chat.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SendMessageAction(private val viewModel: ChatViewModel, private val text: String) {

    suspend fun run() {

        val messages = viewModel.messages.value ?: mutableListOf()
        val newUserMessage = OutgoingMessage(
            id = -1,
            message = text,
            timestamp = System.currentTimeMillis()
        )
        messages.add(0, newUserMessage)
        withContext(Dispatchers.Main) { viewModel.messages.value = messages }

        // Prepare message history for streaming includes old messages that are system/assistant/user
        val messageHistory = messages.drop(1).reversed().map {
            // Entries older than the new message are sent oldest first, and any type other than
            // the two known ones goes as system. The new text is then appended last as Human.
            when (it) {
                is AssistantMessage -> Message(role = "Assistant", content = it.text)
                is OutgoingMessage -> Message(role = "Human", content = it.text)
                else -> Message(role = "system", content = it.text)
            }
        } + Message(role = "Human", content = text)

        val assistantMessage = AssistantMessage()
        // The placeholder is not published here; the first callback that appends text publishes
        // it.
        messages.add(0, assistantMessage)

        withContext(Dispatchers.IO) {

            var contentBuilder = StringBuilder()
            viewModel.repository.streamChatCompletion(messageHistory) { newToken, text ->
                CoroutineScope(Dispatchers.Main).launch {
                    // A new-token signal only starts a fresh builder, while every other callback
                    // appends its text and republishes the same list.
                    if (newToken) {
                        contentBuilder = java.lang.StringBuilder()
                    } else {
                        contentBuilder.append(text)
                        assistantMessage.text = contentBuilder.toString()
                        viewModel.messages.value = messages
                    }
                }
            }


        }

    }

}
