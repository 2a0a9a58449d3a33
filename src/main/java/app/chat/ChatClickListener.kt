package app.chat

import android.view.View
import com.at.ui.chat.ChatActivity

class ChatClickListener(
    val activity: ChatActivity,
    val action: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Action 0 sends the typed text; any other value starts voice input.
        when (action) {
            0 -> {
                val message = activity.binding.messageInput.text.toString().trim()
                // Whitespace-only input is ignored and leaves the field untouched.
                if (!message.isBlank()) {
                    // The field is cleared before sending.
                    activity.binding.messageInput.setText("")
                    val outgoingMessage = OutgoingMessage(message)
                    activity.sendMessage(outgoingMessage)
                }
            }

            else -> {
                activity.startVoiceInput()
            }
        }
    }
}
