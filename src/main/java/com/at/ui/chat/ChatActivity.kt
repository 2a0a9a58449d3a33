/*
 * Runs the chat screen: it inflates the layout, looks each view up by ID into a ChatBinding, shows
 * two prompt rows at the top of a bottom-stacked list, and places whatever list
 * ChatViewModel.messages emits after them. Typed text, speech-recognition results and a one-shot
 * pendingPrompt all go through sendMessage, which drops blank text and hands the rest to
 * SendMessageCoroutine. The toolbar menu switches text-to-speech through the global Options.tts
 * flag and shares the shown conversation as HTML. The engine in textToSpeech is shut down before
 * voice input, on each toggle and in onDestroy.
 */
package com.at.ui.chat

import app.media3.setVisibleOrGone
import androidx.core.view.WindowCompat
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.tts.TextToSpeech
import android.text.Html
import android.text.Spanned
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import atradio.app.R

import com.at.components.options.Options
import com.google.android.material.appbar.MaterialToolbar

import java.util.Locale

import atradio.app.databinding.ChatBinding
import atradio.app.databinding.TypingIndicatorBinding

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import app.audio.util.AppUtil
import app.audio.util.ViewLookup

import app.actions2.CrashReporter

import app.chat.ChatAdapter
import app.chat.ChatClickListener
import app.chat.ChatMessage
import app.chat.Flags
import app.chat.MessageTextWatcher
import app.chat.OutgoingMessage
import app.chat.PromptMessage
import app.chat.SendMessageCoroutine


import app.alerts.DialogHelper

class ChatActivity : Flags() {

    /**
     * Assigned in onCreate before any other member touches it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ChatBinding
    /**
     * Obtained lazily from the activity's ViewModel store, so the same instance and its messages
     * survive configuration changes; first touched by the observe call in onCreate.
     */
    val viewModel: ChatViewModel by viewModels()
    /**
     * Its messages list is the displayed list and is changed in place by onCreate, the observer
     * and the share action.
     */
    var adapter: ChatAdapter? = null

    /**
     * Non-null only after sound is switched on from the menu; releaseTts sets it back to null.
     */
    var textToSpeech: TextToSpeech? = null

    var promptItems: List<ChatMessage> = emptyList()

    // Messages are counted against the daily credits unless this is set (or the user is premium).
    val voiceInputEnabled: Boolean = false
    private val ttsSupported: Boolean = true
    // Credits given each day.
    val retryDelay: Long = 2L

    companion object {
        /**
         * Static, so it outlives any single activity; onCreate sends it once and empties it.
         */
        var pendingPrompt: String = ""
        /**
         * Read by ChatViewModel when it is created; empty means a random intro string is used
         * instead.
         */
        var introText: String = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Lets content draw behind the system bars; with the transparent status bar below, the
        // layout itself must handle insets.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        super.onCreate(savedInstanceState)

        window.statusBarColor = android.graphics.Color.TRANSPARENT

        val contentView = layoutInflater.inflate(R.layout.activity_chat, null, false)
        // The result is not kept; the call only makes onCreate fail fast if the layout lacks this
        // view.
        requireChild<LinearLayout>(contentView, R.id.chat_list_holder)
        val typingIndicatorView = requireChild<View>(contentView, R.id.container_group_channel_list_typing_indicator)
        val dot1 = requireChild<ImageView>(typingIndicatorView, R.id.typing_indicator_dot_1)
        val dot2 = requireChild<ImageView>(typingIndicatorView, R.id.typing_indicator_dot_2)
        val dot3 = requireChild<ImageView>(typingIndicatorView, R.id.typing_indicator_dot_3)
        // The cast throws ClassCastException if the indicator's root is not a LinearLayout.
        val typingIndicator = TypingIndicatorBinding(typingIndicatorView as LinearLayout, dot1, dot2, dot3)
        requireChild<LinearLayout>(contentView, R.id.input_layout)
        val layoutChatCurrentEvent = requireChild<LinearLayout>(contentView, R.id.layout_chat_current_event)
        val message = requireChild<EditText>(contentView, R.id.message)
        val recyclerChat = requireChild<RecyclerView>(contentView, R.id.recycler_chat)
        val send = requireChild<FrameLayout>(contentView, R.id.send)
        val textChatCurrentEvent = requireChild<TextView>(contentView, R.id.text_chat_current_event)
        val toolbar = requireChild<MaterialToolbar>(contentView, R.id.toolbar)
        val voicePrompt = requireChild<FrameLayout>(contentView, R.id.voice_prompt)
        val root = contentView as ConstraintLayout
        // Arguments are positional, so their order must match the ChatBinding constructor.
        binding = ChatBinding(
            root, typingIndicator, layoutChatCurrentEvent, message, recyclerChat,
            send, textChatCurrentEvent, toolbar, voicePrompt
        )
        setContentView(root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeButtonEnabled(true)
        }
        binding.message.requestFocus()
        binding.message.addTextChangedListener(MessageTextWatcher(this))

        // Sends the raw field text; trimming and the blank check happen inside sendMessage.
        binding.send.setOnClickListener { sendMessage(OutgoingMessage(binding.message.text.toString())) }

        binding.voicePrompt.setOnClickListener { startVoiceInput() }

        // Set voice button as default mode
        setVoiceMode(true)

        val messagesList = arrayListOf<ChatMessage>()
        adapter = ChatAdapter(this, messagesList, ChatClickListener(this))

        // Fixed IDs 1 and 2 keep the two prompt rows distinct; both carry 0L as their last value.
        promptItems = listOf(
            PromptMessage(1L, getString(R.string.chat_limit_reached), 0L),
            PromptMessage(2L, getString(R.string.is_the_app_free), 0L)
        )
        // The list is still empty here, so inserting at index 0 leaves the prompts first, ahead of
        // every later emission.
        adapter?.messages?.addAll(0, promptItems)
        adapter?.notifyDataSetChanged()

        layoutManager = LinearLayoutManager(this)
        // Items fill from the bottom, so a short conversation sits just above the input and the
        // newest row stays at the bottom.
        layoutManager.stackFromEnd = true
        binding.recyclerChat.layoutManager = layoutManager
        binding.recyclerChat.adapter = adapter

        val viewsToAnimate = mutableListOf<ImageView>()
        viewsToAnimate.add(binding.typingIndicator.dot1)
        viewsToAnimate.add(binding.typingIndicator.dot2)
        viewsToAnimate.add(binding.typingIndicator.dot3)

        val animatorSet = AnimatorSet()
        val duration = 600
        // Staggers the dots across one cycle: 600 / (3 - 1) = 300 ms, so dots 0, 1 and 2 start at
        // 0, 300 and 600 ms.
        val delay = duration / (viewsToAnimate.size - 1)
        for (i in viewsToAnimate.indices) {
            val view = viewsToAnimate[i]
            // Alpha runs 1.0 to 0.5 and back with no end, because REVERSE with INFINITE keeps
            // replaying the range in both directions.
            val bounceAnimator = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.5f)
            bounceAnimator.duration = duration.toLong()
            bounceAnimator.interpolator = AccelerateDecelerateInterpolator()
            bounceAnimator.repeatMode = ValueAnimator.REVERSE
            bounceAnimator.repeatCount = ValueAnimator.INFINITE

            val scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.7f)
            scaleXAnimator.duration = duration.toLong()
            scaleXAnimator.interpolator = AccelerateDecelerateInterpolator()
            scaleXAnimator.repeatMode = ValueAnimator.REVERSE
            scaleXAnimator.repeatCount = ValueAnimator.INFINITE

            val scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.7f)
            scaleYAnimator.duration = duration.toLong()
            scaleYAnimator.interpolator = AccelerateDecelerateInterpolator()
            scaleYAnimator.repeatMode = ValueAnimator.REVERSE
            scaleYAnimator.repeatCount = ValueAnimator.INFINITE

            // Each dot's fade is delayed by its slot, and both scale animators are tied to that
            // fade so a dot fades and shrinks as one.
            animatorSet.play(bounceAnimator).after((i * delay).toLong())
            animatorSet.play(scaleXAnimator).with(bounceAnimator)
            animatorSet.play(scaleYAnimator).with(bounceAnimator)
        }
        // The whole set waits a further 500 ms, so dot 2 first moves at 1100 ms.
        animatorSet.startDelay = 500
        animatorSet.start()

        // Every emission puts the full list after the rows that are not in it (the prompts), so a
        // message the list already showed is moved, not shown twice.
        viewModel.messages.observe(this) { value ->
            adapter?.messages?.removeAll(value)
            adapter?.messages?.addAll(value)
            adapter?.notifyDataSetChanged()
        }

        // pendingPrompt is cleared once taken, so a later onCreate does not send it again.
        if (pendingPrompt.isNotEmpty()) {
            val prompt = pendingPrompt
            pendingPrompt = ""
            sendMessage(OutgoingMessage(prompt))
        }
    }

    /**
     * Set in onCreate before the adapter is attached; reading it earlier throws.
     */
    private lateinit var layoutManager: LinearLayoutManager

    // Finds a required child view or throws if the layout lacks it
    private inline fun <reified T : View> requireChild(parent: View, id: Int): T {
        val child: View? = ViewLookup.findChildViewById(id, parent)
        // Because T is reified, a view of the wrong type throws ClassCastException, while a
        // missing view falls through to the elvis and names the resource ID in the message.
        return child as T?
            ?: throw NullPointerException("Missing required view with ID: " + parent.resources.getResourceName(id))
    }

    /**
     * Runs on the main thread; the trimmed text is used only for the blank check, so
     * SendMessageCoroutine gets the original message. For example, "  \n" trims to "" and nothing
     * is sent.
     */
    fun sendMessage(message: OutgoingMessage) {
        lifecycleScope.launch(Dispatchers.Main) {
            val prompt = message.text.trim { it <= ' ' }
            if (prompt.isEmpty()) return@launch
            SendMessageCoroutine(this@ChatActivity, message).run()
        }
    }

    /**
     * Any speech engine is shut down before the recognizer opens, and request code 25009 is what
     * onActivityResult matches. Without an installed recognizer, ActivityNotFoundException is
     * reported as non-fatal and a toast is shown instead.
     */
    fun startVoiceInput() {
        releaseTts()
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.search_hint_voice))
        try {
            startActivityForResult(intent, 25009)
        } catch (e: ActivityNotFoundException) {
            CrashReporter.report(e, false)
            DialogHelper.showToastInTopActivity(R.string.voice_search_not_supported)
        }
    }

    /**
     * Acts only while Options.tts is on; with sound off, any engine in textToSpeech is left as it
     * is.
     */
    fun releaseTts() {
        if (Options.tts) {
            textToSpeech?.shutdown()
            textToSpeech = null
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 25009 && resultCode == Activity.RESULT_OK) {
            val transcription = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            val input = transcription?.get(0).orEmpty()
            sendMessage(OutgoingMessage(input))
        }
    }

    /**
     * Exactly one of the two buttons is shown: voicePrompt when isVoice is true, send otherwise.
     */
    fun setVoiceMode(isVoice: Boolean) {
        binding.voicePrompt.setVisibleOrGone(isVoice)
        binding.send.setVisibleOrGone(!isVoice)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
        AppUtil.resumeMainFromPip(this)
    }

    /**
     * The icon mirrors Options.tts; invalidateMenu after a toggle runs this again so the icon
     * follows the new value.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_toolbar, menu)
        menu.findItem(R.id.action_toggle_sound)
            .setIcon(if (Options.tts) R.drawable.ic_volume_up_24 else R.drawable.ic_volume_off_24)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Shuts the speech engine down when the activity is destroyed, if sound is on.
        releaseTts()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            finish()
            true
        }

        // releaseTts runs before the flag flips, so switching sound off still shuts the running
        // engine down, and a fresh engine with no init listener is made only when sound ends up
        // on.
        R.id.action_toggle_sound -> {
            releaseTts()
            Options.tts = !Options.tts
            invalidateMenu()
            lifecycleScope.launch {
                if (Options.tts) {
                    textToSpeech = TextToSpeech(this@ChatActivity, null)
                }
            }
            true
        }

        R.id.action_share -> {
            val shared = ""
            // With no adapter the share text is empty and nothing is shared.
            val content = adapter?.messages?.let {
                var text = getString(R.string.share_intro) + "<br/>"
                val labels =
                    arrayOf(
                        getString(R.string.my_question),
                        getString(R.string.chat_gpt_answer)
                    )
                // Labels go by position in the reversed list, not by message type: i = 0 gets
                // labels[1] (the answer label), i = 1 gets labels[0], and so on. So [P1, P2,
                // intro, q, a] shares a, q, intro, P2, P1 labelled answer, question, answer,
                // question, answer.
                it.reversed().forEachIndexed { i, pair ->
                    text += "<br/>" + labels[(i + 1) % 2] + "<br/>" + pair.text + "<br/>"
                }
                text
            } ?: shared
            if (content.isNotEmpty()) {
                val subject = getString(R.string.share_subject)
                // Sharing also needs a non-empty subject string; otherwise the item is consumed
                // and nothing happens.
                if (content.isNotEmpty() && subject.isNotEmpty()) {
                    // API 24 and later take a mode flag; older versions use the one-argument form.
                    val spanned: Spanned =
                        if (Build.VERSION.SDK_INT >= 24) Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(content)
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject)
                    intent.putExtra(Intent.EXTRA_TEXT, spanned)
                    intent.type = "text/html"
                    // The chooser has a null title, so the system uses its default.
                    startActivity(Intent.createChooser(intent, null))
                }
            }
            true
        }

        else -> super.onOptionsItemSelected(item)
    }
}
