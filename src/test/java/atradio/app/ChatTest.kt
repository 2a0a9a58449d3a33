package atradio.app

import atradio.app.PlaylistsTest.Companion.findView
import atradio.app.PlaylistsTest.Companion.waitFor
import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import android.widget.TextView
import android.view.View
import android.widget.EditText
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.chat.AssistantMessage
import app.chat.ChatMessage
import app.chat.OutgoingMessage
import app.chat.PromptMessage
import chatserver.ChatServer
import com.at.MainActivity
import com.at.PaywallActivity
import com.at.components.GradientBorderLinearLayout
import com.at.components.options.Options
import com.at.ui.chat.ChatActivity
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast

/**
 * The music chat, opened from the hits tab's header, against the chat-completions stand-in
 * (stubs/chatserver) that the remote config points the app at.
 */
@RunWith(RobolectricTestRunner::class)
class ChatTest {

    /**
     * Points the app at the chat-completions stand-in through the remote config, starts the app and
     * opens the chat with the chat button of the hits tab's header.
     */
    private fun openChat(): ChatActivity {
        val app = RuntimeEnvironment.getApplication()
        File(app.filesDir, "firebase_remote_config.json").writeText(JSONObject(mapOf(
            "apiHost" to server.host(), "authToken" to "chat-token",
            "keywordPlaylistUrl" to "https://playlists.example/?q=")).toString())
        Options.tts = false
        Options.countryCode = "US"
        // a new day: the daily credits are given again at the first message
        Options.lastChatAttemptTime = 0L
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()

        // the chat button of the hits tab's header
        main.findViewById<View>(R.id.ht_chat).performClick()
        ShadowLooper.idleMainLooper()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, started.component?.className)
        val chat = Robolectric.buildActivity(ChatActivity::class.java, started).setup().get()
        ShadowLooper.idleMainLooper()

        return chat
    }

    /** Waits till the chat can send again, its answer (or limit prompt) shown. */
    private fun waitForReply(chat: ChatActivity, text: String) {
        waitFor("reply to $text") { chat.binding.send.isEnabled }
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun answersStreamAreReadAloudSharedOpenPlaylistsAndCreditsRunOut() {
        val chat = openChat()

        // the newest answer's text each time the chat's list is shown again
        val shownAnswers = mutableListOf<String>()
        chat.viewModel.messages.observeForever { if (it[0] is AssistantMessage) shownAnswers += it[0].text }
        /** Types [text], taps send and waits till the chat can send again. */
        fun send(text: String) {
            shownAnswers.clear()
            chat.findViewById<EditText>(R.id.message).setText(text)
            ShadowLooper.idleMainLooper()
            chat.findViewById<View>(R.id.send).performClick()
            ShadowLooper.idleMainLooper()
            waitForReply(chat, text)
        }
        /** [send], then the answer below [text], checked to have come in piece by piece. */
        fun ask(text: String): ChatMessage {
            send(text)
            val answer = chat.adapter!!.messages[0]
            assertTrue(answer is AssistantMessage)
            assertEquals(text, (chat.adapter!!.messages[1] as OutgoingMessage).text)
            val partial = shownAnswers.filter { it.isNotEmpty() && it != answer.text }
            assertTrue(partial.size > 3 && partial.all { answer.text.startsWith(it) })
            return answer
        }
        fun songs(answer: ChatMessage) = answer.text.lines().filter { it.contains("\" - ") }

        // the sound on: each answer is read aloud
        shadowOf(chat).clickMenuItem(R.id.action_toggle_sound)
        ShadowLooper.idleMainLooper()
        val first = ask("some happy music")
        assertTrue("\"The Beatles\" - Here Comes the Sun" in songs(first))
        assertEquals(first.text, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)

        // the second message gets its own answer, with songs not suggested yet
        val second = ask("more please")
        assertTrue(second !== first && songs(second).isNotEmpty())
        assertTrue(songs(second).none { it in songs(first) })
        assertEquals(second.text, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
        assertEquals(5, chat.adapter!!.messages.size)

        // share: the whole conversation as text
        shadowOf(chat).clickMenuItem(R.id.action_share)
        val chooser = shadowOf(chat).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, shared.action)
        val sharedText = shared.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
        for (part in listOf("some happy music", "more please", songs(first)[0], songs(second)[0])) {
            assertTrue(part, sharedText.contains(part))
        }

        // the two daily credits are spent: a third message brings the limit prompt instead
        assertEquals(0L, Options.availableChat)
        fun limitPrompt(): View {
            send("some rock")
            assertEquals(5, chat.adapter!!.messages.size)
            val prompt = chat.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
            assertTrue(prompt.dialog!!.isShowing)
            return prompt.requireView()
        }
        // upgrade: the paywall (the billing stand-in answers unpaid, so the limit stays)
        limitPrompt().findViewById<View>(R.id.upgrade).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(PaywallActivity::class.java.name, shadowOf(chat).nextStartedActivity.component?.className)
        // a rewarded ad: three credits more, and the message goes through
        limitPrompt().findViewById<View>(R.id.watch_ads).performClick()
        ShadowLooper.idleMainLooper()
        ShadowLooper.idleMainLooper()
        assertEquals(chat.getString(R.string.earned_three_credits), ShadowToast.getTextOfLatestToast())
        assertEquals(3L, Options.availableChat)
        val third = ask("some rock")
        assertTrue(songs(third).isNotEmpty())
        assertEquals(2L, Options.availableChat)

        // the song chip under an answer's first song: the playlists with that song, over the main screen
        val list = chat.findViewById<RecyclerView>(R.id.recycler_chat)
        list.scrollToPosition(0)
        ShadowLooper.idleMainLooper()
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        findView(row, GradientBorderLinearLayout::class.java)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(chat.isFinishing)
        val page = ShadowDialog.getLatestDialog()
        assertTrue(page.isShowing)
        val web = findView(page.window!!.decorView, WebView::class.java)!!
        val song = songs(third)[0].removePrefix("\"").replaceFirst("\" - ", " - ")
        assertEquals("https://playlists.example/?q=$song", shadowOf(web).lastLoadedUrl)
    }

    /**
     * The other ways to send: a suggested question above the conversation is sent when tapped (and
     * the suggestions go), and what is said to the voice input is sent as the message.
     */
    @Test
    fun suggestedQuestionAndSpokenMessageAreSent() {
        val chat = openChat()
        val list = chat.findViewById<RecyclerView>(R.id.recycler_chat)
        val question = chat.getString(R.string.is_the_app_free)
        val chip = (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.text_chat_message_question)?.text == question }
        chip.performClick()
        ShadowLooper.idleMainLooper()
        waitForReply(chat, question)
        assertEquals(listOf(OutgoingMessage::class.java, AssistantMessage::class.java),
            chat.adapter!!.messages.drop(1).map { it.javaClass })
        assertEquals(question, chat.adapter!!.messages[1].text)
        assertTrue(chat.adapter!!.messages[0].text.isNotBlank())
        assertTrue(chat.adapter!!.messages.none { it is PromptMessage })

        // the voice button shows while nothing is typed; it asks the speech recogniser
        val voice = chat.findViewById<View>(R.id.voice_prompt)
        assertTrue(voice.isShown)
        voice.performClick()
        val recognise = shadowOf(chat).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognise.intent.action)
        shadowOf(chat).receiveResult(recognise.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("some jazz")))
        ShadowLooper.idleMainLooper()
        waitForReply(chat, "some jazz")
        assertEquals("some jazz", chat.adapter!!.messages[1].text)
        assertTrue(chat.adapter!!.messages[0].text.contains("\"Miles Davis\" - So What"))
    }

    companion object {
        /**
         * One stand-in for the class's tests (they share a JVM, and the app makes its chat service
         * once a process); the app's HTTPS client trusts its certificate through the JVM's trust store.
         */
        val server: ChatServer by lazy {
            ChatServer.start(0, true, "chat-token").also {
                System.setProperty("javax.net.ssl.trustStore", it.trustStore().path)
                System.setProperty("javax.net.ssl.trustStorePassword", ChatServer.trustStorePassword())
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
            }
        }
    }
}
