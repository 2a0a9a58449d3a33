/*
 * Sets viewModel.messages.value to the supplied mutable list when invoked.
 */
package app.chat

import com.at.ui.chat.ChatViewModel

class ViewModelMessagesLambda(
    val viewModel: ChatViewModel,
    val messages: MutableList<ChatMessage>,
) {
    suspend fun invoke() {
        viewModel.messages.value = messages
    }
}
