/*
 * Holds the question text view of one chat row, found once when the holder is built.
 */
package app.chat

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R

class QuestionViewHolder(val adapter: ChatAdapter, view: View) :
    RecyclerView.ViewHolder(view) {

    /**
     * The view type comes from the declared TextView property, and the lookup throws if the id is
     * missing.
     */
    val questionView: TextView = view.findViewById(R.id.text_chat_message_question)

    companion object {
        const val viewType: Int = 0
    }
}
