/*
 * Handles clicks on the chat screen: action 0 sends the trimmed text from the message field, and
 * any other action starts voice input. As a ChatListener, it also turns a recommendation into a
 * playlist search and a prompt tap into an outgoing message.
 */
package app.chat

import android.view.View
import app.search.SearchLauncher
import com.at.ui.chat.ChatActivity

class ChatClickListener(
    val activity: ChatActivity,
    val action: Int = 0
) : View.OnClickListener, ChatListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val message = activity.binding.message.text.toString().trim()
                // Blank input is ignored and left in the field; otherwise the field is cleared
                // before the message is sent.
                if (!message.isBlank()) {
                    activity.binding.message.setText("")
                    val outgoingMessage = OutgoingMessage(message)
                    activity.sendMessage(outgoingMessage)
                }
            }

            else -> {
                activity.startVoiceInput()
            }
        }
    }

    /**
     * Opens the playlists with the track on the main screen and closes the chat.
     */
    override fun updateRecommended(artist: String, title: String) {
        SearchLauncher.searchKeywordAsPlaylist("$artist - $title", false)
        activity.finish()
    }

    override fun sendQuestion(question: PromptMessage) {
        activity.sendMessage(OutgoingMessage(question.text))
    }
}
