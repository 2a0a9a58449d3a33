package app.text

import android.text.TextUtils

/**
 * String checks shared by Kotlin and Java callers; each takes the string as its first argument
 * and ignoreCase as its last where case matters.
 */
object StringUtils {

    @JvmStatic
    fun isEmpty(s: CharSequence?): Boolean = s.isNullOrEmpty()

    /** Null-safe form of TextUtils.isEmpty, for text that may come from a view or a widget. */
    @JvmStatic
    fun isEmptyText(s: CharSequence?): Boolean = TextUtils.isEmpty(s)

    @JvmStatic
    fun isBlank(s: CharSequence?): Boolean = s.isNullOrBlank()

    @JvmStatic
    fun equalsIgnoreCase(a: String?, b: String?, ignoreCase: Boolean): Boolean = a.equals(b, ignoreCase)

    @JvmStatic
    fun contains(s: CharSequence, other: CharSequence, ignoreCase: Boolean): Boolean = s.contains(other, ignoreCase)

    @JvmStatic
    fun startsWith(s: String, prefix: String, ignoreCase: Boolean): Boolean = s.startsWith(prefix, ignoreCase)

    @JvmStatic
    fun replace(s: String, oldValue: String, newValue: String, ignoreCase: Boolean): String =
        s.replace(oldValue, newValue, ignoreCase)

    /** Index just past the first token found from start, or -1 when the token is absent. */
    @JvmStatic
    fun indexAfter(start: Int, s: String, token: String): Int {
        val i = s.indexOf(token, start)
        return if (i > -1) i + token.length else -1
    }
}
