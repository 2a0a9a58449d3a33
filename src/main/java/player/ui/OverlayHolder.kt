package player.ui

import android.content.Context
import app.alerts.TouchGestureHandler

/**
 * Swipe handling of the pocket screen [overlay]: a left swipe offers to watch the track on
 * YouTube once and closes the pocket screen (see SwipeGestureListener).
 */
class OverlayHolder(context: Context, val overlay: OverlayPanel) : TouchGestureHandler(context)
