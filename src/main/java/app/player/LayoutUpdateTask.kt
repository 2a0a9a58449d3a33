/*
 * Applies one floating-window layout change for the player service. Kind 0 hands the work to
 * applyFloatingLayout, and kind 1 rewrites the floating view's WindowManager.LayoutParams itself.
 * In kind 1, the suspended state makes the window cover the display. Otherwise tiny mode collapses
 * it to 0x0, and normal mode places and sizes it from x, showAll and newHeightResId. The params
 * are then applied through PlayerService.updateFloatingLayout, after which an artwork task may be
 * queued and, when xOffset is set, drag handling is attached.
 */
package app.player

import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import app.actions2.PlaybackController
import app.media3.MediaUtils
import app.core.AppContext
import app.media3.getDisplaySize
import app.media3.pxToDp
import com.at.BaseApplication
import com.at.components.options.Options
import com.at.player.PlayerService
import java.util.Locale

/**
 * The kind comes from the chosen public constructor, and the two take the same types in different
 * orders: the position of the Float argument picks the overload.
 */
class LayoutUpdateTask private constructor(
    val kind: Int,
    val service: PlayerService,
    val x: Int,
    val screenWidth: Float,
    val showAll: Int,
    val newHeightResId: Int,
    val xOffset: Boolean
) : Runnable {

    constructor(
        service: PlayerService,
        x: Int,
        screenWidth: Float,
        showAll: Int,
        newHeightResId: Int,
        xOffset: Boolean
    ) : this(1, service, x, screenWidth, showAll, newHeightResId, xOffset)

    /**
     * Here screenWidth comes fifth, while in the kind 1 constructor it comes second.
     */
    constructor(
        service: PlayerService,
        x: Int,
        showAll: Int,
        newHeightResId: Int,
        screenWidth: Float,
        xOffset: Boolean
    ) : this(0, service, x, screenWidth, showAll, newHeightResId, xOffset)

    override fun run() {
        when (kind) {
            0 -> service.applyFloatingLayout(screenWidth, x, showAll, newHeightResId, xOffset)
            else -> {
                val displaySize = getDisplaySize(service, PlayerService.suspended)
                val displayWidth = displaySize.x
                val layoutParams = PlayerService.floatingView?.layoutParams
                // When the floating view or its params are missing, nothing runs, including the
                // drag setup below.
                if (layoutParams != null) {
                    val params = layoutParams as WindowManager.LayoutParams
                    if (!PlayerService.suspended) {
                        // Tiny mode zeroes the size and leaves the position as it was.
                        if (service.tinyMode) {
                            params.width = 0
                            params.height = 0
                        } else {
                            params.x = 0
                            // An x of -1 means that no x was given, so the window keeps x = 0.
                            if (x != -1) {
                                params.x = x
                            }
                            // A screenWidth of -1 pins the window to the top. Otherwise showAll is
                            // converted to window coordinates: with showAll 300 and a status bar
                            // of 60, y = 240.
                            if (screenWidth == -1f) {
                                params.y = 0
                            } else {
                                params.y = showAll - AppContext.statusBarHeight
                            }
                            val height = pxToDp(newHeightResId)
                            // Width and height are only rewritten when the width changes, so
                            // repeating the same width keeps the current height.
                            if (params.width != newHeightResId) {
                                params.width = newHeightResId
                                params.height = height
                            }
                            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                                // Right-to-left locales anchor the window to the right edge: a
                                // 1080 display and a width of 400 give x = 680.
                                params.x = displayWidth - newHeightResId
                            }
                        }
                    } else {
                        // Fill the whole screen, shifted left by the display cutout
                        val activity = BaseApplication.mainActivity
                        // The cutout inset is read only with a live activity on API 30 or newer;
                        // every other case gives 0.
                        val cutoutLeft = if (activity != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                val windowMetrics = activity.windowManager.currentWindowMetrics
                                windowMetrics.bounds.width()
                                windowMetrics.bounds.height()
                                val insets = windowMetrics.windowInsets
                                    .getInsetsIgnoringVisibility(WindowInsets.Type.displayCutout())
                                insets.left
                            } else {
                                val metrics = DisplayMetrics()
                                activity.windowManager.defaultDisplay.getMetrics(metrics)
                                0
                            }
                        } else {
                            0
                        }
                        // With a left inset of 80, x = -80.
                        params.x = -cutoutLeft
                        params.y = 0
                        params.width = displaySize.x
                        params.height = displaySize.y
                    }
                    PlayerService.updateFloatingLayout(PlayerService.floatingView, params)
                    // Here a screenWidth of 1 acts as a flag. artworkFits is cleared before
                    // posting, so task 22 is queued once until it is set again.
                    if (PlayerService.isCurrentVideo() && !PlayerService.currentHasArt() && screenWidth == 1f && service.artworkFits) {
                        val svc = service
                        svc.artworkFits = false
                        PlayerService.mainHandler.postDelayed(PlayerTask2(svc, 22), 10L)
                    }
                    if (xOffset) {
                        // This marks touches for two seconds ahead: at 10000 ms the value becomes
                        // 12000.
                        AppContext.touchUntilMillis = System.currentTimeMillis() + 2000
                        service.dragging = true
                        if (!MediaUtils.isPlayerVisible() && AppContext.instance != null) {
                            PlaybackController.pausedByUser = true
                        }
                        // With picture-in-picture on, the player view keeps its own touch
                        // handling; the artwork and play/pause button still get the drag listener.
                        if (!Options.pip) {
                            PlayerService.playerView?.setOnTouchListener(service.dragTouchListener)
                        }
                        service.artworkView?.setOnTouchListener(service.dragTouchListener)
                        service.appPlayPauseButton?.setOnTouchListener(service.dragTouchListener)
                        service.setCloseVisibility(View.GONE)
                    }
                }
            }
        }
    }
}
