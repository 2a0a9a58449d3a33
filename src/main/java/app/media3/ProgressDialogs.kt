package app.media3

import android.app.ProgressDialog

/** Dismisses [dialog] as [ProgressDialog.dismissSafely] does; nothing when it is null. */
fun dismissSafely(dialog: ProgressDialog?) {
    dialog.dismissSafely()
}
