/*
 * Holds the message and timestamp views of one chat row sent by the user. They are found once at
 * construction, and each cast throws if the layout lacks the id.
 */
package app.chat

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R

class UserViewHolder(val adapter: ChatAdapter, view: View) : RecyclerView.ViewHolder(view) {

    val messageView: TextView = view.findViewById<View>(R.id.text_chat_message_user) as TextView
    val timestampView: TextView = view.findViewById<View>(R.id.text_chat_timestamp_user) as TextView
}
