/*
 * Holds the views of one answer row in the chat list. They are looked up once when the holder is
 * built, so binding never searches the layout again.
 */
package app.chat

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R

class AnswerViewHolder(val adapter: ChatAdapter, view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Each lookup is cast without a null check, so the layout must contain all three ids with
     * these view types, or construction throws.
     */
    val answerLayout: LinearLayout = view.findViewById<View>(R.id.layout_chat_answer) as LinearLayout
    val timestampView: TextView = view.findViewById<View>(R.id.text_chat_timestamp_other) as TextView
    val profileImage: ImageView = view.findViewById<View>(R.id.image_chat_profile_other) as ImageView

    companion object {
        const val viewType: Int = 0
    }
}
