/*
 * Runs a ThemeFragment action when invoked. Action 0 posts ActionRunnable with code 7 to the main
 * handler. Any other value opens a system chooser for picking one image through the fragment's
 * launcher.
 */
package app.themes

import android.content.Intent
import app.actions.ActionRunnable
import atradio.app.R
import com.at.BaseApplication
import com.at.ui.themes.ThemeFragment

class ThemeFragmentAction(
    private val fragment: ThemeFragment,
    private val action: Int
): Function0<Unit> {
    override fun invoke() {
        runAction()
    }
    fun runAction(){
        when (action) {
            0 -> {
                // Posting defers the work to the main thread's queue rather than running it within
                // this call.
                BaseApplication.mainHandler.post(ActionRunnable(fragment, 7))
            }
            else -> {
                // EXTRA_LOCAL_ONLY asks for on-device content and ALLOW_MULTIPLE false for a
                // single image. The chooser title is empty when the fragment has no context.
                val intent = Intent().setType("image/*").setAction(Intent.ACTION_GET_CONTENT)
                    .putExtra(Intent.EXTRA_LOCAL_ONLY, true)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                fragment.launchFileSelectorActivity.launch(
                    Intent.createChooser(
                        intent,
                        fragment.context?.getString(R.string.select_image) ?: ""
                    )
                )
            }
        }
    }
}
