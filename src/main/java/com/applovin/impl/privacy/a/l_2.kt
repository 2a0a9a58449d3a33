/*
 * Deletes the content URI held by the listener through the app context's content resolver on any
 * dialog click, whatever the action code.
 */
package com.applovin.impl.privacy.a

import android.content.DialogInterface
import android.net.Uri
import app.core.AppContext
import app.actions2.CrashReporter
import app.alerts.DialogHelper

// Click listener for dialogs acting on [b]; [a] selects the action.
class l_2(@JvmField val b: Uri, @JvmField val a: Int) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        when (a) {
            else -> { try {
                    // A null context skips the delete, and a thrown error shows an error message
                    // and is reported.
                    AppContext.context?.contentResolver?.delete(b, null, null) } catch (e: Exception) {
                    DialogHelper.showError()
                    CrashReporter.report(e, false)
                }
            }
        }
    }
}
