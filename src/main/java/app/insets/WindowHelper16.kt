/*
 * Implements WindowHelper's hide and applyBehavior by forwarding both to a compat insets
 * controller for the window.
 */
package app.insets

import android.view.Window
import androidx.core.view.WindowInsetsControllerCompat
import app.keyboard.ViewCallback
import app.windows.WindowHelper

/** Hides the system bars of [window] below API 30, through the window's insets controller. */
open class WindowHelper16(@JvmField val window: Window, @JvmField val callback: ViewCallback) : WindowHelper() {

    /**
     * A new controller is built on every read, so hide and applyBehavior share no controller
     * object.
     */
    private val controller: WindowInsetsControllerCompat
        get() = WindowInsetsControllerCompat(window, callback.view)

    override fun hide(types: Int) {
        controller.hide(types)
    }

    override fun applyBehavior() {
        // Bars hidden this way reappear only briefly after an edge swipe, then hide again.
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}
