/*
 * Shows the consent step before a playlist import, with a sign-in button and an import-by-URL text
 * wired to DialogClickListener as actions 0 and 1. The view is built only while
 * BaseApplication.mainActivity is alive; otherwise onCreateView returns null and the dialog has no
 * content. onResume then sizes the window to full width and content height.
 */
package app.dialog.playlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.alerts.DialogHelper
import app.media3.PermissionHelper
import atradio.app.R
import com.at.BaseApplication

class ImportConsentDialog : DialogFragment (){

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val activity = BaseApplication.mainActivity
        if (activity == null || activity.isDestroyed || activity.isFinishing) {
            return null
        }

        val root = inflater.inflate(R.layout.dialog_import_youtube_playlists_consent, container, false)

        dialog?.window?.apply {
            // Requested here, before DialogFragment installs the returned view as the window
            // content, because window features cannot be requested after that.
            requestFeature(Window.FEATURE_NO_TITLE)
        }
        if (PermissionHelper.hasOverlayPermission(activity))
            dialog?.window?.apply {
                // The window type is changed to DialogHelper.WINDOW_TYPE only when the overlay
                // permission is held.
                setType(DialogHelper.WINDOW_TYPE)
            }
        // Action 0: sign in, or refresh the account if one is already stored.
        val continueButton = root.findViewById(R.id.ic_sign_in) as ImageButton
        continueButton.setOnClickListener(
            DialogClickListener(this,
                activity,
                0
            )
        )
        // Action 1: dismiss and ask for a URL or ID instead.
        val cancelButton = root.findViewById(R.id.ic_import_by_url) as TextView
        cancelButton.setOnClickListener(
            DialogClickListener(
                this,
                activity,
                1
            )
        )

        return root
    }

    override fun onResume() {
        super.onResume()

        // Set the dialog width and height
        val layoutParams:WindowManager.LayoutParams? = dialog?.window?.attributes
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        dialog?.window?.attributes = layoutParams

        }
    companion object{
        const val DEFAULT_MODE:Int = 0
    }
}
