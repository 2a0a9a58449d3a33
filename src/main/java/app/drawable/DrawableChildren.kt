package app.drawable

import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.InsetDrawable

/** The child drawables of inset drawables and drawable containers. */
object DrawableChildren {
    @JvmStatic
    fun getInsetDrawable(drawable: InsetDrawable): Drawable = drawable.drawable!!

    @JvmStatic
    fun getChild(state: DrawableContainer.DrawableContainerState, index: Int): Drawable? = state.getChild(index)
}
