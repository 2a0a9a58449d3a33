package app.tasks

import android.content.Context
import android.graphics.drawable.Drawable

/**
 * Where the drawer toggle shows its indicator and its description.
 */
interface DrawerDelegate {
    fun getThemeContext(): Context

    fun isNavigationVisible(): Boolean

    fun setIndicator(drawable: Drawable, descriptionRes: Int)

    fun setDescription(descriptionRes: Int)
}
