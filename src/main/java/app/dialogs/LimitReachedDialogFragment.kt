/*
 * Shows the chat-limit prompt as a title-less dialog with a transparent background and builds its
 * view binding by hand. onCreateView looks up five child views in a fixed order and throws if any
 * of them is missing. Otherwise it fills in the message and gives each button its own
 * LimitPromptClickListener, which reads this fragment's activity field and calls dismiss on it.
 */
package app.dialogs

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import atradio.app.R
import atradio.app.databinding.PromptBinding
import com.at.ui.chat.ChatActivity
import app.audio.util.ViewLookup

class LimitReachedDialogFragment(@JvmField val activity: ChatActivity?) : DialogFragment() {

    /** The system re-creates the fragment with this: without the activity, as above. */
    constructor() : this(null)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The window calls run only when the dialog exists; ColorDrawable(0) is a fully
        // transparent background.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))

        val view: View = inflater.inflate(R.layout.limit_reached_prompt, container, false)
        // Id of the view being looked up, reported if it is missing
        var missingId = R.id.mascot
        val mascotView = ViewLookup.findChildViewById(R.id.mascot, view) as ImageView?
        if (mascotView != null) {
            missingId = R.id.text
            val textView = ViewLookup.findChildViewById(R.id.text, view) as TextView?
            if (textView != null) {
                missingId = R.id.title
                val titleView = ViewLookup.findChildViewById(R.id.title, view) as TextView?
                if (titleView != null) {
                    missingId = R.id.upgrade
                    val upgradeButton = ViewLookup.findChildViewById(R.id.upgrade, view) as TextView?
                    if (upgradeButton != null) {
                        missingId = R.id.watch_ads
                        val watchAdsButton = ViewLookup.findChildViewById(R.id.watch_ads, view) as TextView?
                        if (watchAdsButton != null) {
                            val root = view as RelativeLayout
                            val binding = PromptBinding(root, mascotView, textView, titleView, upgradeButton, watchAdsButton)

                            // The text is read from the dialog's owner activity; with no owner it
                            // is empty, and the view then shows only a space and the suffix.
                            val title = dialog?.ownerActivity?.getText(R.string.chat_limit_reached) ?: ""
                            (binding.text as TextView).text = "$title \uD83D\uDC4D"
                            (binding.watchAds as TextView).setOnClickListener(LimitPromptClickListener(this, 0))
                            (binding.upgrade as TextView).setOnClickListener(LimitPromptClickListener(this, 1))

                            return root
                        }
                    }
                }
            }
        }
        // Reached only when a lookup failed; the resource name of missingId goes into the message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
