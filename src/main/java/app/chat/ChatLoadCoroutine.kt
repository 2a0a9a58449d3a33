/*
 * Saves the persisted options for the chat activity when run inside a coroutine.
 */
package app.chat

import app.settings.OptionsPersister
import com.at.ui.chat.ChatActivity

class ChatLoadCoroutine(val activity: ChatActivity) {

    suspend fun run() {
        OptionsPersister.saveAsync(activity)
    }
}
