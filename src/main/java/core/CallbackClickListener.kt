package core

import android.content.DialogInterface

/**
 * Dialog button that runs [callback]. kind 4 is the split-screen question's "first" button, which
 * plays the track there; every kind runs the callback the same way.
 */
class CallbackClickListener(private val callback: () -> Unit, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        callback()
    }
}
