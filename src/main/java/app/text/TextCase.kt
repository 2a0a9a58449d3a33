package app.text

import java.util.Locale

object TextCase {

    /** The text with its first character in title case, e.g. "english" gives "English". */
    @JvmStatic
    fun capitalizeFirst(text: String): String =
        text.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
}
