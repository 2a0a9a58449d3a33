/*
 * Keeps the toolbar's navigation arrow in step with the start drawer. Drawer callbacks feed a
 * progress from 0 to 1 into setProgress, which updates the shared ArrowDrawable. syncState
 * rebuilds the indicator and its open or close description from the drawer's current state. The
 * opened and closed callbacks also switch that description. Opening enters picture-in-picture, and
 * closing may slide the player up.
 */
package app.actions2

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.graphics.ArrowDrawable
import app.tasks.DrawerDelegate
import app.tasks.NavigationClickListener
import app.tasks.ToolbarDelegate
import atradio.app.R
import com.at.MainActivity
import kotlin.math.max
import kotlin.math.min

class DrawerToggleListener(private val activity: MainActivity, toolbar: Toolbar, val drawerLayout: DrawerLayout) : DrawerLayout.DrawerListener {
    private val indicatorEnabled: Boolean = true
    private val updateDescription = true
    private var flipped = false
    private val delegate: DrawerDelegate = ToolbarDelegate(toolbar)

    init {
        toolbar.setNavigationOnClickListener(NavigationClickListener(this, 0))
    }

    private val openDescRes: Int = R.string.navigation_drawer_open
    private val closeDescRes: Int = R.string.navigation_drawer_close
    private val arrowDrawable: ArrowDrawable = ArrowDrawable(delegate.getThemeContext())

    /**
     * Only the end points change verticalMirror: 1 mirrors the arrow and 0 unmirrors it. Values in
     * between keep the last mirror state, so a drawer sliding shut from open stays mirrored until
     * it reaches 0. Progress is written, and the drawable invalidated, only when the value
     * differs.
     */
    fun setProgress(progress: Float) {
        if (progress == 1f) {
            if (!arrowDrawable.verticalMirror) {
                arrowDrawable.verticalMirror = true
                arrowDrawable.invalidateSelf()
            }
        } else if (progress == 0f) {
            if (arrowDrawable.verticalMirror) {
                arrowDrawable.verticalMirror = false
                arrowDrawable.invalidateSelf()
            }
        }
        if (arrowDrawable.progress != progress) {
            arrowDrawable.progress = progress
            arrowDrawable.invalidateSelf()
        }
    }

    fun syncState() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            setProgress(1f)
        } else {
            setProgress(0f)
        }
        if (updateDescription) {
            // An open drawer gets the close description, and a closed one gets the open
            // description.
            val descRes = if (drawerLayout.isDrawerOpen(GravityCompat.START)) closeDescRes else openDescRes
            if (!flipped && !delegate.isNavigationVisible()) {
                flipped = true
            }
            delegate.setIndicator(arrowDrawable, descRes)
        }
    }

    override fun onDrawerStateChanged(newState: Int) {}

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        if (indicatorEnabled) {
            // The offset is clamped to 0..1, so -0.2 becomes 0 and 1.3 becomes 1.
            setProgress(min(1f, max(0f, slideOffset)))
        } else {
            setProgress(0f)
        }
    }

    override fun onDrawerOpened(drawerView: View) {
        setProgress(1f)
        if (updateDescription) {
            delegate.setDescription(closeDescRes)
        }
        activity.enterPipMode()
    }

    override fun onDrawerClosed(drawerView: View) {
        setProgress(0f)
        if (updateDescription) {
            delegate.setDescription(openDescRes)
        }
        if (!MainActivityMessage.isVisible) {
            activity.slideUpPlayer(false)
        }
    }
}
