package app.tasks

import androidx.appcompat.app.AlertDialog

/**
 * The message and icon of a dialog being built; each value set goes straight to the builder.
 */
class AlertDialogParams(private val builder: AlertDialog.Builder) {

    var message: CharSequence? = null
        set(value) {
            field = value
            builder.setMessage(value)
        }

    /** Drawable resource id of the icon. */
    var icon: Int = 0
        set(value) {
            field = value
            builder.setIcon(value)
        }
}

/** The parameters of the dialog this builder makes ([AlertDialogParams]). */
val AlertDialog.Builder.params: AlertDialogParams
    get() = AlertDialogParams(this)
