package app.drawable

import android.graphics.drawable.Drawable
import androidx.appcompat.graphics.drawable.DrawableWrapperCompat

/**
 * Forwards drawing, bounds, state and callbacks to the drawable it wraps (appcompat's wrapper
 * does the forwarding).
 */
open class DrawableWrapperBase(drawable: Drawable?) : DrawableWrapperCompat(drawable), DrawableWrapping {
    override val wrapped: Drawable
        get() = drawable!!
}
