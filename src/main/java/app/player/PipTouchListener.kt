/*
 * Drags the floating player window and keeps it on screen. On release it decides whether the
 * gesture was a tap, a drop over the close area, or a move whose position is saved to Options.
 * ACTION_DOWN records the window's start position and raw touch point, and ACTION_MOVE moves the
 * window by the raw finger delta. MOVE stores its over-close-area result in PlayerService.created,
 * which ACTION_UP then reads. Nothing is handled while Options.pip is on.
 */
package app.player

import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import app.core.AppContext
import app.media3.getDisplaySize
import com.at.BaseApplication
import com.at.components.options.Options
import com.at.player.PlayerService

class PipTouchListener(private val service: PlayerService) : View.OnTouchListener {

    private var startParamX = 0
    private var startParamY = 0
    private var paramX = 0
    private var paramY = 0
    private var touchStartRawX = 0f
    private var touchStartRawY = 0f
    private var touchDownTime = 0L

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (Options.pip)
            return false
        // While resumed and not recently started, every touch is swallowed. Right after a start
        // the resumed flag is cleared and the state reset, and the touch is then handled normally.
        if (service.resumed && !service.wasStartedRecently())
            return true
        if (PlayerService.floatingView == null)
            return true
        if (service.resumed && service.wasStartedRecently()) {
            service.resumed = false
            service.resetPlaybackState()
        }

        // With no layout params, start positions read as 0 and position writes are skipped.
        val layoutParams = PlayerService.floatingView?.layoutParams as WindowManager.LayoutParams?
        service.setCloseVisibility(View.VISIBLE)

        val screenWidth = getDisplaySize(service, false).x
        val screenHeight =  getDisplaySize(service, false).y
        // An unmeasured or missing player view counts as size 0, so clamping then uses the full
        // screen.
        val windowWidth = PlayerService.playerView?.measuredWidth ?: 0
        val windowHeight = PlayerService.playerView?.measuredHeight ?: 0

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownTime = System.currentTimeMillis()
                startParamX = layoutParams?.x ?: 0
                startParamY = layoutParams?.y ?: 0
                paramX = startParamX
                paramY = startParamY
                touchStartRawX = event.rawX
                touchStartRawY = event.rawY
                // When controls are locked DOWN returns false, leaving the event to the view's own
                // handling.
                return !service.controlsLocked
            }

            MotionEvent.ACTION_MOVE -> {
                // Example: start x 100 and a 50 px drag right give paramX 150. With a window 300
                // wide on a 400 wide screen, 150 + 300 > 400, so x becomes 100.
                paramX = startParamX + (event.rawX - touchStartRawX).toInt()
                paramY = startParamY + (event.rawY - touchStartRawY).toInt()

                // X is clamped to [0, screenWidth - windowWidth]. paramX keeps the unclamped
                // value, which is later used for the tap test and, clamped again, the saved position.
                if (paramX < 0)
                    layoutParams?.x = 0
                else if (paramX + windowWidth > screenWidth)
                    layoutParams?.x = screenWidth - windowWidth
                else
                    layoutParams?.x = paramX

                // Dragged past the bottom edge: the window is over the close area
                PlayerService.created = (paramY + (PlayerService.playerView?.measuredHeight ?: 0) + AppContext.statusBarHeight) > screenHeight
                // The window may go above the top by up to the status bar height.
                if (paramY < -AppContext.statusBarHeight)
                    layoutParams?.y = -AppContext.statusBarHeight
                else if (paramY + windowHeight > screenHeight)
                    // When over the close area but not past the bottom, y keeps its previous
                    // value, so the window stops following vertically.
                    layoutParams?.y = screenHeight - windowHeight
                else if (!PlayerService.created)
                    layoutParams?.y = paramY

                // Applies the changed params to the window on every move.
                PlayerService.updateFloatingLayout(PlayerService.floatingView, layoutParams)
                val currentCloseLocation = IntArray(2)
                service.closeImageLayout?.let {
                    it.getLocationOnScreen(currentCloseLocation)
                    // Shows the red close panel while over the close area and the plain one
                    // otherwise.
                    if (PlayerService.created) {
                        PlayerService.closePanelLayout?.visibility = View.INVISIBLE
                        PlayerService.closePanelRed?.visibility = View.VISIBLE
                    } else {
                        PlayerService.closePanelLayout?.visibility = View.VISIBLE
                        PlayerService.closePanelRed?.visibility = View.INVISIBLE
                    }
                }
                return true
            }

            MotionEvent.ACTION_UP -> {
                service.setCloseVisibility(View.GONE)
                // A gesture with no MOVE leaves paramX and paramY at the start values, so it
                // counts as a tap, as does any touch shorter than 200 ms.
                if ((paramX == startParamX && paramY == startParamY)
                    || (System.currentTimeMillis() - touchDownTime < 200)) {
                    if (service.appPlayPauseButton != null && v == service.appPlayPauseButton) {
                        service.togglePlayback()
                        return true
                    }
                    if (!service.controlsLocked) {
                        if (!service.fullscreenRequested)
                            // When fullscreen was not requested, PlayerTask2 code 24 is posted
                            // after 50 ms; otherwise the app activity opens.
                            PlayerService.mainHandler.postDelayed(PlayerTask2(service, 24), 50)
                        else
                            service.openAppActivity(false)
                    } else {
                        service.openAppActivity(false)
                    }
                } else {
                    // A drop over the close area hides the overlay. Any other drop saves the
                    // position, with negative values stored as 0 and x kept within the screen width.
                    if (PlayerService.created) {
                        service.hideOverlay()
                        BaseApplication.mainActivity?.let { BaseApplication.mainHandler.post { it.updatePlayButton() } }
                    } else {
                        // Example: paramX 500, screen 1080 and window 720 give min(500, 360) =
                        // 360.
                        Options.x = if (paramX >= 0) minOf(paramX, maxOf(screenWidth - windowWidth, 0)) else 0
                        Options.y = if (paramY >= 0) paramY else 0
                    }
                }

                // UP returns false so the view's own handling also sees the release.
                return false
            }

            MotionEvent.ACTION_CANCEL -> {
                service.setCloseVisibility(View.GONE)
                return false
            }
        }
        return false
    }
}
