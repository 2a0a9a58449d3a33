/*
 * Renders a list of chat messages in a RecyclerView, with one of three cell layouts per message
 * type. getItemViewType maps each message to a numeric type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it. Assistant replies are split into lines, and any
 * line matching the quoted-pair pattern gets an extra tappable cell that passes its two captured
 * parts to the ChatListener. Prompt cells also forward taps to the listener, so the shown adapter
 * code only reads the message list and never changes it.
 */
package app.chat

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.media3.dpToPx
import app.util.ResultUtils
import atradio.app.R
import com.at.components.GradientBorderLinearLayout
import java.text.DateFormat
import java.util.ArrayList
import java.util.Date

class ChatAdapter(
    val context: Context,
    val messages: ArrayList<ChatMessage>,
    private val listener: ChatListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Pixel sizes are computed once from the context at construction and reused for every bound
     * cell.
     */
    private val sideMargin = dpToPx(context, 16)
    private val verticalMargin = dpToPx(context, 4)
    private val answerTextSize = 16f
    private val questionTextSize = 12f
    private val answerMaxWidth = dpToPx(context, 260)
    private val questionMaxWidth = dpToPx(context, 180)
    /**
     * Matches a quoted part, then " - ", then the rest; group 1 is the text inside the quotes and
     * group 2 is everything after the dash. Each input is a single line from lines(), so the lazy
     * group 2 still runs to the end of that line.
     */
    private val linkPattern = Regex("\"(.*?)\" - (.*?)$")
    /**
     * One shared default-locale formatter; timestamps are passed to Date(long), so they are read
     * as epoch milliseconds.
     */
    private val dateFormat = DateFormat.getDateTimeInstance()

    override fun getItemCount(): Int {
        return messages.size
    }

    /**
     * Type 2 covers assistant messages and any other subclass, so an unrecognised message renders
     * as an assistant reply.
     */
    override fun getItemViewType(position: Int): Int {
        val message = messages[position]
        return when (message) {
            is OutgoingMessage -> 1
            is AssistantMessage -> 2
            is PromptMessage -> 3
            else -> 2
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = messages[position]

        when (holder.itemViewType) {
            1 -> {
                // 用户消息
                val userHolder = holder as UserViewHolder
                userHolder.messageView.text = message.text
                userHolder.timestampView.text = dateFormat.format(Date(message.timestamp))
            }
            2 -> {
                // Assistant消息
                val answerHolder = holder as AnswerViewHolder
                // Holders are recycled, so children left from an earlier bind must be cleared or
                // lines would pile up.
                answerHolder.answerLayout.removeAllViews()
                // Each line gets its own TextView so a track cell can be inserted directly beneath
                // the line that named it.
                val lines = message.text.lines()
                for (text in lines) {
                    val view = TextView(context).apply {
                        this.text = text
                        setTextColor(Color.WHITE)
                        textSize = answerTextSize
                        maxWidth = answerMaxWidth
                        linksClickable = true
                        // Web URLs become links, and LinkMovementMethod makes those links respond
                        // to taps.
                        autoLinkMask = Linkify.WEB_URLS
                        movementMethod = LinkMovementMethod.getInstance()
                    }
                    answerHolder.answerLayout.addView(view)

                    // Lines of the form "A" - B get a clickable cell below them
                    val trackInfoMatch = linkPattern.find(text)
                    if (trackInfoMatch != null) {
                        val trackArtist = trackInfoMatch.groupValues[1].trim()
                        val trackTitle = trackInfoMatch.groupValues[2].trim()

                        val trackContainer = GradientBorderLinearLayout(context).apply {
                            // A generated id is required because iconView constrains its end to
                            // this container's start.
                            id = View.generateViewId()
                            setOnClickListener {
                                listener.updateRecommended(trackArtist, trackTitle)
                            }
                        }

                        val trackCell = ConstraintLayout(context).apply {
                            // Full-width row in the answer layout, with a bottom gap of twice the
                            // vertical margin before the next line.
                            layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            ).apply {
                                setMargins(0, 0, 0, verticalMargin * 2)
                            }
                        }
                        trackContainer.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
                            it.setMargins(0, verticalMargin, 0, verticalMargin)
                            // Only the end edge is anchored, which pushes the container to the
                            // right side of the row.
                            it.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                        }

                        val textStr = "${context.getString(R.string.playlists_with)} $trackArtist - $trackTitle"

                        val textView = TextView(context).apply {
                            this.text = textStr
                            setTextColor(Color.WHITE)
                            textSize = questionTextSize
                            maxWidth = questionMaxWidth
                            // Marquee scrolling of a single line needs the view to be focusable,
                            // and a repeat limit of -1 keeps it scrolling indefinitely.
                            ellipsize = TextUtils.TruncateAt.MARQUEE
                            isFocusable = true
                            isFocusableInTouchMode = true
                            marqueeRepeatLimit = -1
                            isSingleLine = true
                            ResultUtils.prepareTextView(this)
                            layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
                                it.setMargins(sideMargin, verticalMargin, sideMargin, verticalMargin)
                            }
                        }

                        trackContainer.addView(textView)

                        val iconView = View(context).apply {
                            // With zero width and both start and end constrained, this empty view
                            // fills the space to the left of the container.
                            layoutParams = ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).also {
                                it.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                                it.endToStart = trackContainer.id
                            }
                        }

                        trackCell.addView(iconView)
                        trackCell.addView(trackContainer)

                        answerHolder.answerLayout.addView(trackCell)
                    }
                }

                answerHolder.timestampView.text = dateFormat.format(Date(message.timestamp))
            }
            3 -> {
                // 问题消息
                val questionHolder = holder as QuestionViewHolder
                // Type 3 is only returned for PromptMessage, so this cast holds.
                val questionMsg = message as PromptMessage
                questionHolder.questionView.text = questionMsg.text
                // The listener is replaced on every bind, so a recycled cell sends its current
                // prompt rather than an earlier one.
                questionHolder.itemView.setOnClickListener {
                    listener.sendQuestion(questionMsg)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                // 用户消息
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.cell_chat_user, parent, false)
                UserViewHolder(this, view)
            }
            2 -> {
                // Assistant消息
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.cell_chat_answer, parent, false)
                AnswerViewHolder(this, view)
            }
            3 -> {
                // 问题选项
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.cell_chat_question, parent, false)
                QuestionViewHolder(this, view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.cell_chat_user, parent, false)
                UserViewHolder(this, view)
            }
        }
    }
}
