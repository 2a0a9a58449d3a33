package app.tasks

import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.actions2.DrawerToggleListener

/**
 * The toolbar's navigation button. Kind 0 opens the drawer, or closes it when it shows, unless
 * the drawer is locked in that state.
 */
class NavigationClickListener(private val toggle: DrawerToggleListener, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val drawer = toggle.drawerLayout
                val lockMode = drawer.getDrawerLockMode(GravityCompat.START)
                if (drawer.isDrawerVisible(GravityCompat.START) && lockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
                    drawer.closeDrawer(GravityCompat.START)
                } else if (lockMode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
                    drawer.openDrawer(GravityCompat.START)
                }
            }
        }
    }
}
