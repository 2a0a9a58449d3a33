/*
 * Builds and shows a rounded, multi-line, white-text snackbar over an activity's content view, and
 * wires one callback to both the snackbar body and its optional action button. The resource
 * variant resolves a string and forwards it to the main method. Both return early when the
 * activity is null, destroyed or finishing.
 */
package app.alerts

import android.graphics.Color
import android.view.View
import android.widget.TextView
import atradio.app.R
import com.google.android.material.snackbar.Snackbar

object SnackbarHelper {

    fun showSnackbar(
        activity: LocaleAppCompatActivity?,
        msg: String,
        duration: Int,
        actionText: CharSequence?,
        action: (View) -> Unit
    ) {

        // A null activity makes the left side null, which is not false, so it returns here; after
        // this check the activity is smart-cast to non-null.
        if (activity?.isDestroyed != false || activity.isFinishing) {
            return
        }

        val rootView = activity.findViewById<View>(android.R.id.content)
        val snackbar = Snackbar.make(rootView, msg, duration)

        snackbar.view.apply {
            // Tapping the snackbar body runs the action with the content root, then dismisses the
            // snackbar.
            setOnClickListener {
                action(rootView)
                snackbar.dismiss()
            }

            setBackgroundResource(R.drawable.shape_round_corners_gradient_snack)
        }
        val textView = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
        if (textView != null) {
            textView.maxLines = 6
            textView.isSingleLine = false
            textView.setTextColor(Color.WHITE)
        }

        // Set custom action text and click listener if provided
        if (actionText != null) {
            val actionOnClick = View.OnClickListener { action(rootView) }

            snackbar.setAction(actionText, actionOnClick)

            snackbar.show()
        } else snackbar.show()
    }

    /**
     * The default actionText is an empty string, not null, so default calls still attach an action
     * button.
     */
    fun showSnackbarResource(
        activity: LocaleAppCompatActivity?,
        textResource: Int,
        duration: Int = 5000,
        actionText: CharSequence? = "",
        action: (View) -> Unit = NoOpViewAction.DEFAULT_ACTION
    ) {
        if (activity?.isDestroyed != false || activity.isFinishing)
            return

        val msg = activity.getString(textResource)
        showSnackbar(activity, msg, duration, actionText, action)
    }
}
