package app.media3

import android.content.Context

/** Screen-unit conversions for views built in code. */
object DisplayUtils {

    /** [dp] density-independent pixels in whole pixels, rounded (see the top-level dpToPx). */
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = app.media3.dpToPx(context, dp)
}
