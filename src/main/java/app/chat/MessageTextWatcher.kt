package app.chat

import android.text.Editable
import android.text.TextWatcher
import com.at.ui.chat.ChatActivity

/**
 * Shows the voice button while the message field is empty and the send button once it holds text.
 */
class MessageTextWatcher(val activity: ChatActivity) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        activity.setVoiceMode(s.isNullOrEmpty())
    }
}
