package app.haptics

import android.view.View

/**
 * Wraps a platform view and asks it for haptic feedback.
 */
class ViewHapticFeedback(val view: View) : HapticFeedback {

    fun performHapticFeedback() {
        // The platform call's Boolean result is discarded, so whether feedback played goes
        // unreported.
        view.performHapticFeedback(9)
    }
}
