/*
 * Adapts Compose haptic requests to the platform view: a long press maps to the view's long-press
 * constant, and every other type maps to the text-handle-move constant.
 */
package app.haptics

import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

class ViewHapticFeedback(val view: View) : HapticFeedback {

    override fun performHapticFeedback(hapticFeedbackType: HapticFeedbackType) {
        view.performHapticFeedback(
            if (hapticFeedbackType == HapticFeedbackType.LongPress) HapticFeedbackConstants.LONG_PRESS
            else HapticFeedbackConstants.TEXT_HANDLE_MOVE
        )
    }
}
