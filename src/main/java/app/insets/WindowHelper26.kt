package app.insets

import android.view.Window
import app.keyboard.ViewCallback

/** [WindowHelper16] for API 26 to 29. */
open class WindowHelper26(window: Window, callback: ViewCallback) : WindowHelper23(window, callback)
