/*
 * Watches global layout changes to guess whether the soft keyboard is open, and moves the player
 * to match. It also caches the status bar height in `AppContext` from the window insets.
 */
package app.actions2

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.view.ViewCompat
import com.at.BaseApplication
import com.at.MainActivity
import app.core.AppContext

class KeyboardVisibilityListener(
    private val rootView: View,
    private val activity: MainActivity
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val startIndex = MainActivity.isCreated
        val mainActivity = activity
        val rect = Rect()
        rootView.getWindowVisibleDisplayFrame(rect)
        val screenHeight = rootView.rootView?.height ?: 0
        // The keyboard counts as visible when the hidden area below the visible frame is more than
        // 15% of the root height. With a 2000 px root and a frame bottom of 1200, 800 > 300, so
        // the keyboard is visible; with a bottom of 1900, 100 < 300, so it is not.
        val keypadHeight = screenHeight - rect.bottom
        val isKeyboardVisible = keypadHeight > screenHeight * KEYPAD_HEIGHT_RATIO

        if (isKeyboardVisible) {
            mainActivity.enterPipMode()
        } else if (!MainActivityMessage.isSearchVisible && mainActivity.isInForeground && !MainActivityMessage.isDialogVisible) {
            mainActivity.slideUpPlayer(false)
        }

        // The height is fetched only while the cached value is 0, so every layout pass tries again
        // until a non-zero top inset is found.
        if (AppContext.statusBarHeight == 0) {
            var topInset = 0
            val activityFab = BaseApplication.mainActivity?.fab
            if (activityFab != null) {
                // 7 = system bars (status, navigation and caption bars)
                topInset = ViewCompat.getRootWindowInsets(activityFab)?.getInsets(7)?.top ?: 0
            }
            AppContext.statusBarHeight = topInset
        }
    }

    private companion object {
        private const val KEYPAD_HEIGHT_RATIO = 0.15
    }
}
