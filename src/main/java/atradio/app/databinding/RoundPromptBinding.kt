/*
 * Wraps the views of an inflated round_prompt layout. bind looks up the four children in a fixed
 * order and stops at the first one not found. Only when all four are present does it cast the root
 * and build the binding.
 */
package atradio.app.databinding

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.audio.util.ViewLookup
import atradio.app.R

/**
 * View binding of layout round_prompt: the mascot, title and message and the OK button.
 */
class RoundPromptBinding(
    val root: RelativeLayout,
    val mascot: ImageView,
    val title: TextView,
    val text: TextView,
    val ok: Button
) {
    companion object {
        /**
         * Binds an inflated round_prompt; a missing child throws NullPointerException naming it.
         */
        fun bind(view: View): RoundPromptBinding {
            // missingId always holds the id about to be looked up, so after a failed lookup it
            // names the first absent child; a missing title leaves R.id.title.
            var missingId = R.id.mascot
            val mascot = ViewLookup.findChildViewById(R.id.mascot, view) as ImageView?
            if (mascot != null) {
                missingId = R.id.title
                val title = ViewLookup.findChildViewById(R.id.title, view) as TextView?
                if (title != null) {
                    missingId = R.id.text
                    val text = ViewLookup.findChildViewById(R.id.text, view) as TextView?
                    if (text != null) {
                        missingId = R.id.ok
                        val ok = ViewLookup.findChildViewById(R.id.ok, view) as Button?
                        if (ok != null) {
                            // The root is cast without a check, so a root that is not a
                            // RelativeLayout throws ClassCastException here.
                            return RoundPromptBinding(view as RelativeLayout, mascot, title, text, ok)
                        }
                    }
                }
            }
            // getResourceName gives the "package:type/entry" form of the id for the message.
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        }
    }
}
