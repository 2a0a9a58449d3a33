package app.media3

import java.net.URLEncoder

/** Texts put into the search and feed addresses. */
object Text {

    /** [text] encoded for a URL query, in UTF-8. */
    fun encode(text: String): String = URLEncoder.encode(text, "UTF-8")

    /** Whether [text] is a whole number. */
    fun isNumber(text: String): Boolean = text.isNotEmpty() && MediaTextUtils.isNumeric(text)

    /** An identifier without the surrounding white space. */
    fun normalize(text: String): String = text.trim()
}
