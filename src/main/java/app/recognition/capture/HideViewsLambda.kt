package app.recognition.capture

import android.view.View
import com.at.recognition.ShazamActivity
import kotlinx.coroutines.CoroutineScope
import app.media3.density

// Hides the recognition overlay and stops its animation, hides the three status views
// and marks the "not found" state.
class HideViewsLambda(
    private val activity: ShazamActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val overlay = activity.recognitionView
        if (overlay != null) {
            overlay.setHidden(true)
            overlay.invalidate()
            overlay.getJob()?.cancel()
            // The animator is read again before each call, as a listener may have cleared it.
            overlay.getAnimator()?.cancel()
            overlay.getAnimator()?.end()
            overlay.getAnimator()?.removeAllUpdateListeners()
            overlay.getAnimator()?.removeAllListeners()
            // The reference is dropped after its listeners are removed, so the overlay no longer
            // reaches the old animator.
            overlay.setAnimator(null)
        }
        val d = density
        val views = activity.getStatusViews()
        // Only the first three status views are hidden; the list must hold at least three or this
        // throws.
        for (i in 0 until 3) {
            views[i].visibility = View.GONE
        }
        activity.updateNotFoundState(true)
    }
}
