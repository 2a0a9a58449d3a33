package com.applovin.exoplayer2.b

import android.view.View
import android.view.inputmethod.InputMethodManager
import atradio.app.R
import com.at.MainActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

/** Runs one of several callbacks that take a boolean value; [a] selects which one. */
class d0_2(@JvmField val a: Int, @JvmField val c: Any, @JvmField val b: Boolean) : Runnable {
    override fun run() {
        when (a) {
            2 -> {
                val activity = c as MainActivity
                // If favoriteIcon is null, nothing changes. When b is true the filled heart is
                // shown, otherwise the outline.
                activity.favoriteIcon?.setImageResource(
                    if (b) R.drawable.ic_favorite_24 else R.drawable.ic_favorite_border_24
                )
            }
            else -> {
                // Shows the soft keyboard, through the insets controller when asked for and available
                val view = c as View
                // When b is false the insets controller is never tried, and InputMethodManager is
                // used directly.
                if (b) {
                    val controller = ViewCompat.getWindowInsetsController(view)
                    if (controller != null) {
                        controller.show(8)
                        // Return here so the keyboard is not requested a second time through
                        // InputMethodManager.
                        return
                    }
                }
                // The cast assumes the service is present; a null result throws here.
                val imm = ContextCompat.getSystemService(view.context, InputMethodManager::class.java) as InputMethodManager
                imm.showSoftInput(view, 1)
            }
        }
    }
}
