package app.insets

import android.view.Window
import app.keyboard.ViewCallback

/** [WindowHelper16] for API 23 to 25. */
open class WindowHelper23(window: Window, callback: ViewCallback) : WindowHelper16(window, callback)
