/*
 * Gives thirty lookup objects, each bound to one index, whose invoke builds a string on every
 * call, mostly by joining an AppConfig base or prefix with a suffix from SecureUtils.decode.
 * Nothing is cached, so later calls pick up changes in AppConfig and the clock.
 */
package app.media3

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Lambda

// Each instance yields one text value, chosen by its index.
class TextLookup(private val index: Int) : () -> String, Lambda<String>(0) {
    override fun invoke(): String = text()

    /**
     * Indexes with no case here, such as 0, 2, 4 to 6 and 19 to 24, fall through to
     * SecureUtils.decode alone; the order of cases doesn't matter since every label differs.
     */
    fun text(): String = when (index) {
        1 -> AppConfig.textBase.value as String + SecureUtils.decode("")
        3 -> AppConfig.textBase.value as String + SecureUtils.decode("")
        7 -> AppConfig.getTextPrefix() + SecureUtils.decode("")
        8 -> AppConfig.alternateTextBase.value as String + SecureUtils.decode("")
        9 -> AppConfig.alternateTextBase.value as String + SecureUtils.decode("")
        10 -> AppConfig.getTextPrefix() + SecureUtils.decode("")
        11 -> AppConfig.getTextPrefix() + SecureUtils.decode("")
        12 -> AppConfig.getTextPrefix() + SecureUtils.decode("")
        14 -> AppConfig.getTextPrefix() + SecureUtils.decode("")
        // Formats the current time in Locale.US and drops the first character; drop(1) gives an
        // empty string rather than failing when the text is empty.
        17 -> {
            val current = SimpleDateFormat("", Locale.US).format(Date())
            current.drop(1)
        }
        18 -> AppConfig.genreBaseUrl + ""
        28 -> AppConfig.genreBaseUrl + ""
        25 -> AppConfig.pageBase.value as String + ".html"
        26 -> AppConfig.pageBase.value as String + ""
        else -> SecureUtils.decode("")
    }

    companion object {
        /**
         * Index 0 has no case, so this field returns the SecureUtils.decode branch, not
         * AppConfig.genreBaseUrl, which indexes 18 and 28 (configValue150 and configValue208)
         * read.
         */
        @JvmField val genreBaseUrl = TextLookup(0)
        @JvmField val configValue48 = TextLookup(1)
        @JvmField val configValue49 = TextLookup(2)
        @JvmField val youtubeApiHost = TextLookup(3)
        @JvmField val configValue87 = TextLookup(4)
        @JvmField val configValue137 = TextLookup(5)
        @JvmField val configValue138 = TextLookup(6)
        @JvmField val configValue139 = TextLookup(7)
        @JvmField val configValue140 = TextLookup(8)
        @JvmField val configValue141 = TextLookup(9)
        @JvmField val configValue142 = TextLookup(10)
        @JvmField val configValue143 = TextLookup(11)
        @JvmField val configValue144 = TextLookup(12)
        @JvmField val configValue145 = TextLookup(13)
        @JvmField val configValue146 = TextLookup(14)
        @JvmField val configValue147 = TextLookup(15)
        @JvmField val configValue148 = TextLookup(16)
        @JvmField val configValue149 = TextLookup(17)
        @JvmField val configValue150 = TextLookup(18)
        @JvmField val configValue151 = TextLookup(19)
        @JvmField val configValue152 = TextLookup(20)
        @JvmField val configValue166 = TextLookup(21)
        @JvmField val configValue167 = TextLookup(22)
        @JvmField val configValue168 = TextLookup(23)
        @JvmField val configValue175 = TextLookup(24)
        @JvmField val configValue177 = TextLookup(25)
        @JvmField val configValue178 = TextLookup(26)
        @JvmField val configValue207 = TextLookup(27)
        @JvmField val configValue208 = TextLookup(28)
        @JvmField val configValue209 = TextLookup(29)
    }
}
