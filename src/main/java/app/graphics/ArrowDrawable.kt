package app.graphics

import android.content.Context
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable

/**
 * The toolbar's drawer indicator: three bars at progress 0 that turn into an arrow at progress 1.
 */
class ArrowDrawable(context: Context) : DrawerArrowDrawable(context) {
    /**
     * Mirrors the arrow vertically; set while the drawer is fully open.
     */
    @set:JvmName("setMirrored")
    var verticalMirror = false
        set(value) {
            field = value
            setVerticalMirror(value)
        }
}
