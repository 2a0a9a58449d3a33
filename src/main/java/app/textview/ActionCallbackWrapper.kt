package app.textview

import android.view.ActionMode
import android.widget.TextView

/**
 * Wraps the selection action-mode callback of [textView] on API 26 and 27; every call goes to
 * [wrapped], which the unwrap helper hands back.
 */
class ActionCallbackWrapper(
    @JvmField val wrapped: ActionMode.Callback,
    @JvmField val textView: TextView
) : ActionMode.Callback by wrapped
