/*
 * Lets the drawer toggle drive a Toolbar: setIndicator sets the navigation icon and then the
 * description, and the description read at construction is what resource 0 falls back to.
 */
package app.tasks

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.widget.Toolbar

/**
 * Shows the drawer indicator as the toolbar's navigation icon.
 */
class ToolbarDelegate(private val toolbar: Toolbar) : DrawerDelegate {
    /**
     * Read once, before any setDescription call can overwrite it.
     */
    private val defaultDescription: CharSequence? = toolbar.navigationContentDescription

    override fun getThemeContext(): Context = toolbar.context

    override fun isNavigationVisible(): Boolean = true

    override fun setIndicator(drawable: Drawable, descriptionRes: Int) {
        toolbar.navigationIcon = drawable
        setDescription(descriptionRes)
    }

    /**
     * 0 restores the toolbar's own description.
     */
    override fun setDescription(descriptionRes: Int) {
        if (descriptionRes == 0) {
            toolbar.navigationContentDescription = defaultDescription
        } else {
            toolbar.setNavigationContentDescription(descriptionRes)
        }
    }
}
