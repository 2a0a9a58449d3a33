package atradio.app.databinding

import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar

/**
 * View binding of layout activity_chat.
 */
class ChatBinding(
    val root: ConstraintLayout,
    val typingIndicator: TypingIndicatorBinding,
    val layoutChatCurrentEvent: LinearLayout,
    val message: EditText,
    val recyclerChat: RecyclerView,
    val send: FrameLayout,
    val textChatCurrentEvent: TextView,
    val toolbar: MaterialToolbar,
    val voicePrompt: FrameLayout
)
