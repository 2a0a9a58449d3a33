package app.drawable

import android.graphics.drawable.Drawable

/** A drawable that draws another one in its place; [DrawableWrapperBase] is the one to use. */
interface DrawableWrapping {
    val wrapped: Drawable
}
