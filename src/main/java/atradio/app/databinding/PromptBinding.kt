package atradio.app.databinding

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

/**
 * View binding of layout limit_reached_prompt.
 */
class PromptBinding(
    val root: RelativeLayout,
    val mascot: ImageView,
    val text: TextView,
    val title: TextView,
    val upgrade: TextView,
    val watchAds: TextView
)
