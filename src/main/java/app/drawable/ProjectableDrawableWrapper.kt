package app.drawable

import android.graphics.drawable.Drawable
import java.lang.reflect.Method

/**
 * A wrapper that also answers [isProjected] for the drawable it wraps, through the platform's
 * hidden isProjected method once it has been looked up into [isProjectedMethod].
 */
class ProjectableDrawableWrapper(drawable: Drawable?) : DrawableWrapperBase(drawable) {

    override fun isProjected(): Boolean {
        val inner = drawable
        val method = isProjectedMethod
        // Without a wrapped drawable or the looked-up method the answer is false.
        if (inner != null && method != null) {
            try {
                return method.invoke(inner) as Boolean
            } catch (e: Exception) {
            }
        }
        return false
    }

    companion object {
        @JvmField
        var isProjectedMethod: Method? = null
    }
}
