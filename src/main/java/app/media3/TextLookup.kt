package app.media3

import com.google.android.gms.internal.play_billing.a_2
import ug.m_2
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Lambda

// Each instance yields one text value, chosen by its index.
class TextLookup(private val index: Int) : () -> Any?, Lambda<Any?>(0) {
    override fun invoke(): Any? = text()

    fun text(): String = when (index) {
        1 -> a_2.q(AppConfig.textBase.value as String, SecureUtils.decode(""))
        3 -> a_2.q(AppConfig.textBase.value as String, SecureUtils.decode(""))
        7 -> a_2.q(AppConfig.getTextPrefix(), SecureUtils.decode(""))
        8 -> a_2.q(AppConfig.alternateTextBase.value as String, SecureUtils.decode(""))
        9 -> a_2.q(AppConfig.alternateTextBase.value as String, SecureUtils.decode(""))
        10 -> a_2.q(AppConfig.getTextPrefix(), SecureUtils.decode(""))
        11 -> a_2.q(AppConfig.getTextPrefix(), SecureUtils.decode(""))
        12 -> a_2.q(AppConfig.getTextPrefix(), SecureUtils.decode(""))
        14 -> a_2.q(AppConfig.getTextPrefix(), SecureUtils.decode(""))
        17 -> {
            val current = SimpleDateFormat("", Locale.US).format(Date())
            m_2.N0(1, current)
        }
        18 -> a_2.q(AppConfig.getGenreBaseUrl(), "")
        28 -> a_2.q(AppConfig.getGenreBaseUrl(), "")
        25 -> a_2.q(AppConfig.pageBase.value as String, ".html")
        26 -> a_2.q(AppConfig.pageBase.value as String, "")
        else -> SecureUtils.decode("")
    }

    companion object {
        @JvmField val DECODED_0 = TextLookup(0)
        @JvmField val TEXT_BASE_1 = TextLookup(1)
        @JvmField val DECODED_2 = TextLookup(2)
        @JvmField val TEXT_BASE_3 = TextLookup(3)
        @JvmField val DECODED_4 = TextLookup(4)
        @JvmField val DECODED_5 = TextLookup(5)
        @JvmField val DECODED_6 = TextLookup(6)
        @JvmField val TEXT_PREFIX_7 = TextLookup(7)
        @JvmField val ALTERNATE_TEXT_BASE_8 = TextLookup(8)
        @JvmField val ALTERNATE_TEXT_BASE_9 = TextLookup(9)
        @JvmField val TEXT_PREFIX_10 = TextLookup(10)
        @JvmField val TEXT_PREFIX_11 = TextLookup(11)
        @JvmField val TEXT_PREFIX_12 = TextLookup(12)
        @JvmField val DECODED_13 = TextLookup(13)
        @JvmField val TEXT_PREFIX_14 = TextLookup(14)
        @JvmField val DECODED_15 = TextLookup(15)
        @JvmField val DECODED_16 = TextLookup(16)
        @JvmField val FORMATTED_DATE = TextLookup(17)
        @JvmField val GENRE_BASE_URL_18 = TextLookup(18)
        @JvmField val DECODED_19 = TextLookup(19)
        @JvmField val DECODED_20 = TextLookup(20)
        @JvmField val DECODED_21 = TextLookup(21)
        @JvmField val DECODED_22 = TextLookup(22)
        @JvmField val DECODED_23 = TextLookup(23)
        @JvmField val DECODED_24 = TextLookup(24)
        @JvmField val PAGE_HTML = TextLookup(25)
        @JvmField val PAGE_BASE = TextLookup(26)
        @JvmField val DECODED_27 = TextLookup(27)
        @JvmField val GENRE_BASE_URL_28 = TextLookup(28)
        @JvmField val DECODED_29 = TextLookup(29)
    }
}
