/*
 * Shows a message with an OK button, and an optional title with a mascot. The callback fires from
 * onDestroy, so it runs however the dialog goes away, not only after OK.
 */
package app.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import app.media3.dpToPx
import app.media3.hideAll
import atradio.app.R
import atradio.app.databinding.RoundPromptBinding

class RoundPromptDialogFragment(private val title:String, private val message:String, private val callback:()->Unit): DialogFragment() {

    private lateinit var b: RoundPromptBinding

    /** The system re-creates a shown dialog with this; what its caller handed in is not restored. */
    constructor() : this("", "", {})

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored copy cannot reach the caller that opened it, so it closes.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view = inflater.inflate(R.layout.round_prompt, container, false)
        b = RoundPromptBinding.bind(view)
        // An empty title hides the title and mascot. It also sets the text's top margin to 50 dp;
        // the fallback of 50 is raw pixels, used when there is no context.
        if(title == "") {
            hideAll(b.title, b.mascot)
            b.text.layoutParams.run {
                (this as RelativeLayout.LayoutParams).setMargins(leftMargin, dialog?.context?.let { dpToPx(it, 50) }?:50, rightMargin, bottomMargin)
                b.text.layoutParams = this
            }
        } else
            b.title.text = title
        b.text.text = message
        b.ok.setOnClickListener {
            dismiss()
        }
        return b.root
    }

    /**
     * This runs on every destroy, including one caused by a configuration change. A restored copy
     * invokes the empty default callback.
     */
    override fun onDestroy() {
        super.onDestroy()
        callback.invoke()
    }
}
