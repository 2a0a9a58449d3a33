/*
 * Forwards every down, move and up on the player view to the main activity through posted
 * TouchEventDispatcher tasks. Each task is tagged with the axis the gesture settled on. A release
 * that is motionless or shorter than 200 ms counts as a tap: it toggles playback on the play-pause
 * button or shows the activity's controls while dragging. An event is consumed only when the
 * current item is video, or when the service is dragging and the activity is in the foreground
 * with its bottom sheet expanded. Nothing is handled while Options.pip is on.
 */
package app.player

import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.at.BaseApplication
import com.at.components.options.Options
import com.at.player.PlayerService
import kotlin.math.abs

class PlayerTouchListener(private val service: PlayerService) : View.OnTouchListener {
    private var startParamY = 0
    private var paramY = 0
    private var touchStartRawY = 0f
    private var downTimeMillis = 0L

    /**
     * 0 means undecided, 1 vertical and 2 horizontal; it is reset on every DOWN and UP.
     */
    private var gestureAxis = 0
    private var touchStartX = 0f
    private var currentX = 0f
    private var touchStartY = 0f
    private var deltaY = 0f

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        var dragging = false
        if (Options.pip)
            return false
        val params = PlayerService.floatingView?.layoutParams as WindowManager.LayoutParams?
        val activity = BaseApplication.mainActivity
        if (service.dragging && activity != null && activity.isInForeground && activity.isBottomSheetExpanded()) {
            // Worked out again for each event, so consumption can change in the middle of a
            // gesture.
            dragging = true
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                gestureAxis = 0
                val downTime = event.downTime
                val eventTime = event.eventTime
                val action = event.action
                val x = event.rawX
                val y = event.rawY
                val metaState = event.metaState
                val axis = gestureAxis
                val current = BaseApplication.mainActivity
                // Only plain values are posted, not the MotionEvent, which the framework may reuse
                // after onTouch returns. Nothing is posted while the activity is missing,
                // destroyed or finishing.
                if (current != null && !current.isDestroyed && !current.isFinishing) {
                    BaseApplication.mainHandler.post(TouchEventDispatcher(x, y, axis, action, metaState, downTime, eventTime))
                }
                downTimeMillis = System.currentTimeMillis()
                startParamY = params?.y ?: 0
                paramY = startParamY
                touchStartRawY = event.rawY
                // The axis test uses view-relative coordinates, while the vertical tap test uses
                // raw screen Y.
                touchStartX = event.x
                touchStartY = event.y
                return if (PlayerService.isCurrentVideo() || dragging)
                    true
                else
                    false
            }

            MotionEvent.ACTION_MOVE -> {
                // The axis is fixed on the first move where the deltas differ. Example: deltaX 12,
                // deltaY -5 give 2. Equal deltas, such as both 0, wait for a later move, and
                // deltaX -3 with deltaY 3 gives 1.
                if (gestureAxis == 0) {
                    currentX = event.x
                    val currentY = event.y
                    val deltaX = currentX - touchStartX
                    deltaY = currentY - touchStartY
                    if (deltaX != deltaY) {
                        gestureAxis = if (abs(deltaX) > abs(deltaY)) 2 else 1
                    }
                }
                val downTime = event.downTime
                val eventTime = event.eventTime
                val action = event.action
                val x = event.rawX
                val y = event.rawY
                val metaState = event.metaState
                val axis = gestureAxis
                val current = BaseApplication.mainActivity
                if (current != null && !current.isDestroyed && !current.isFinishing) {
                    BaseApplication.mainHandler.post(TouchEventDispatcher(x, y, axis, action, metaState, downTime, eventTime))
                }
                // Tracks vertical travel only for the tap test on UP.
                paramY = startParamY + (event.rawY - touchStartRawY).toInt()
                params?.x = 0
                return if (PlayerService.isCurrentVideo() || dragging)
                    true
                else
                    false
            }

            MotionEvent.ACTION_UP -> {
                val downTime = event.downTime
                val eventTime = event.eventTime
                val action = event.action
                val x = event.rawX
                val y = event.rawY
                val metaState = event.metaState
                val axis = gestureAxis
                val current = BaseApplication.mainActivity
                if (current != null && !current.isDestroyed && !current.isFinishing) {
                    BaseApplication.mainHandler.post(TouchEventDispatcher(x, y, axis, action, metaState, downTime, eventTime))
                }
                gestureAxis = 0
                // The tap test here looks only at vertical travel and at whether the touch lasted
                // under 200 ms.
                if (paramY == startParamY || (System.currentTimeMillis() - downTimeMillis < 200)) {
                    if (service.appPlayPauseButton != null && service.appPlayPauseButton == v) {
                        service.togglePlayback()
                    } else if (dragging) {
                        BaseApplication.mainHandler.post { BaseApplication.mainActivity?.showControls() }
                    }
                }
                return if (PlayerService.isCurrentVideo() || dragging)
                    true
                else
                    false
            }

            else -> return false
        }
    }

}
