package app.lyrics

import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.Button
import androidx.core.content.ContextCompat
import atradio.app.R

/**
 * Gives a button of the lyrics screen the app's primary color, with white text on it.
 */
fun Button.styleButton() {
    backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.primary))
    setTextColor(Color.WHITE)
}
