package app.media3

import android.app.Activity
import android.graphics.drawable.Drawable

/**
 * Replaces the background of this activity window's decor view with drawable.
 */
suspend fun Activity.setWindowBackground(drawable: Drawable) {
    window.decorView.background = drawable
}
