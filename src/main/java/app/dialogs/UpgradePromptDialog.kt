/*
 * Shows an upgrade prompt carrying the string query_too_long_upgrade. onCreateView inflates the
 * layout, requires four views in it, fills the message and wires the upgrade view's click to a c_2
 * built with this dialog and 6. The layout's root is then returned as the dialog's content. If any
 * required view is missing, it throws instead of returning.
 */
package app.dialogs

import android.graphics.Color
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
import app.audio.util.DeviceHelper
import atradio.app.R
import com.applovin.impl.a.a.c_2

@Suppress("KotlinConstantConditions")
class UpgradePromptDialog() : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val rootView = inflater.inflate(R.layout.advanced_feature_prompt, container, false)

        // Each required view is checked in turn; the first missing one is reported
        var missingId = R.id.mascot
        if (DeviceHelper.findViewByIdRecursive(R.id.mascot, rootView) as ImageView? != null) {
            missingId = R.id.text
            val tv = DeviceHelper.findViewByIdRecursive(R.id.text, rootView) as TextView?
            if (tv != null) {
                missingId = R.id.title
                if (DeviceHelper.findViewByIdRecursive(R.id.title, rootView) as TextView? != null) {
                    missingId = R.id.upgrade
                    val upgradeView = DeviceHelper.findViewByIdRecursive(R.id.upgrade, rootView) as TextView?
                    if (upgradeView != null) {
                        // The inflated root must be a RelativeLayout, or this cast throws.
                        val layout = rootView as RelativeLayout

                        // With no owner activity, the string falls back to empty, leaving just a
                        // space and the escaped character.
                        tv.text = (dialog?.ownerActivity?.getText(R.string.query_too_long_upgrade) ?: "").let {
                            "$it \ud83d\ude80"
                        }

                        upgradeView.setOnClickListener(
                                c_2(this, 6)
                        )

                        return layout
                    }
                }
            }
        }

        throw NullPointerException(
                "Missing required view with ID: ".plus(
                        rootView.resources.getResourceName(missingId)
                )
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
