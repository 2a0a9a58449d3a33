package com.applovin.impl.mediation.debugger.ui.a

import android.content.ContextWrapper
import android.content.DialogInterface
import com.at.player.PlayerService

// Dismiss listener shared by several dialogs; [a] selects the action and [b] holds its target.
class g_2(@JvmField val b: ContextWrapper, @JvmField val a: Int) : DialogInterface.OnDismissListener {

    /**
     * Every a other than 0 clears urlDialogShown, so the flag resets however the dialog closes.
     */
    override fun onDismiss(di: DialogInterface) {
        when(a) {
            else -> (b as PlayerService).apply { urlDialogShown = false }
        }
    }
}
