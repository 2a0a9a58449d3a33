package app.insets

import android.view.Window
import android.view.WindowInsetsController
import app.keyboard.ViewCallback
import app.windows.WindowHelper

/** Hides the system bars on API 30 and up through the platform [controller] of [window]. */
class WindowHelper30(
    @JvmField val controller: WindowInsetsController?,
    @JvmField val callback: ViewCallback
) : WindowHelper() {
    @JvmField
    var window: Window? = null

    override fun hide(types: Int) {
        controller?.hide(types)
    }

    override fun applyBehavior() {
        controller?.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}
