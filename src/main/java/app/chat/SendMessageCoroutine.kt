/*
 * Sends one chat message to the view model while the input controls are locked. It enforces a
 * daily message allowance unless a verified purchase or voice input is on. It first resets
 * text-to-speech, clears prompt items from the adapter and shows the typing indicator. Then it
 * either runs SendMessageAction on the IO dispatcher or shows the limit dialog. Afterwards it
 * restores the controls and, with speech on, reads out the first adapter message.
 */
package app.chat

import android.speech.tts.TextToSpeech
import android.view.View
import app.dialogs.LimitReachedDialogFragment
import app.settings.OptionsPersister
import app.util.ResultUtils
import atradio.app.R
import com.at.components.options.Options
import com.at.ui.chat.ChatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import purchase.billing.PurchaseVerifier
import java.util.Locale

class SendMessageCoroutine(
    val activity: ChatActivity,
    val message: ChatMessage
) {
    suspend fun run() {
        activity.binding.send.isEnabled = false
        activity.binding.voicePrompt.isEnabled = false
        activity.releaseTts()
        if (Options.tts) {
            activity.textToSpeech = TextToSpeech(activity) { status ->
                if (status != TextToSpeech.ERROR) {
                    activity.textToSpeech?.setLanguage(Locale.getDefault())
                    activity.textToSpeech?.setPitch(1f)
                    activity.textToSpeech?.setSpeechRate(1f)
                }
            }
        }

        activity.adapter?.let {
            // Prompt items are removed from the list before the message is sent, so they no longer
            // show once it has been sent.
            it.messages.removeAll(activity.promptItems)
            it.notifyDataSetChanged()
        }
        activity.binding.typingIndicator.root.visibility = View.VISIBLE
        activity.binding.textChatCurrentEvent.text = activity.getString(R.string.application_title) + " " + activity.getString(R.string.typing_c_user_is_typing)
        val messageText = message.text
        val nowMs = System.currentTimeMillis()
        // The chat allowance is refilled once a day
        if (nowMs - Options.lastChatAttemptTime > (60 * 60 * 24 * 1_000).toLong()) {
            Options.availableChat = activity.retryDelay
            Options.lastChatAttemptTime = nowMs
        }

        if (PurchaseVerifier.canVerify() || activity.voiceInputEnabled || Options.availableChat > 0) {
            Options.availableChat--
            OptionsPersister.saveAsync(activity)
            val openai = activity.viewModel
            withContext(Dispatchers.IO) {
                SendMessageAction(openai, messageText).run()
            }
        } else {
            withContext(Dispatchers.Main) {
                // The dialog is shown only while the activity is alive, because a destroyed or
                // finishing activity cannot host the fragment.
                if (!activity.isDestroyed && !activity.isFinishing) {
                    ResultUtils.showDialog(LimitReachedDialogFragment(activity), activity, "")
                }
            }
        }

        activity.binding.typingIndicator.root.visibility = View.GONE
        activity.binding.send.isEnabled = true
        activity.binding.voicePrompt.isEnabled = true

        if (Options.tts) {
            var response = ""
            activity.adapter?.let {
                val messages = it.messages
                if (messages.isNotEmpty()) {
                    response = messages[0].text
                }
            }

            if (!response.isBlank()) {
                // QUEUE_FLUSH stops any speech still playing before the reply is spoken.
                activity.textToSpeech?.speak(response, TextToSpeech.QUEUE_FLUSH, null, "")
            }
        }
    }
}
