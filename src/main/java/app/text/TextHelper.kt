package app.text

import java.util.Locale

object TextHelper {
    /**
     * The form a typed or picked text is searched and remembered under: trimmed and lowercased
     * in the device locale, as performSearch lowercases its keyword.
     */
    fun toQuery(text: String): String = text.trim().lowercase(Locale.getDefault())
}
