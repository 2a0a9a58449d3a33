package atradio.app.databinding

import android.widget.ImageView
import android.widget.LinearLayout

/**
 * View binding of the chat's typing indicator (the container_group_channel_list_typing_indicator
 * row of activity_chat): the row and its three dots.
 */
class TypingIndicatorBinding(
    val root: LinearLayout,
    val dot1: ImageView,
    val dot2: ImageView,
    val dot3: ImageView
)
