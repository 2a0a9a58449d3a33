package app.media3

import com.google.android.gms.internal.play_billing.a_2
import dg.f_2
import eg.w_2
import kotlin.jvm.internal.Lambda

// Each instance yields one value, chosen by its index.
class ResourceLookup(private val index: Int) : () -> Any?, Lambda<Any?>(0) {
    override fun invoke(): Any? = when (index) {
        23 -> w_2.C0(f_2("latin music", "Latin"), f_2("urban-contemporary", "Urban"), f_2("", "Trap"), f_2("", "K-Pop"), f_2("gospel music", "Gospel"))
        24 -> HashMap<Any?, Any?>().apply { put(1, ""); put(2, ""); put(60, ""); put(30, ""); put(40, ""); put(70, ""); put(90, ""); put(100, "") }
        else -> text()
    }

    fun text(): String = when (index) {
        3 -> a_2.q(AppConfig.lookupBase.value as String, "")
        4 -> AppConfig.getGenreUrl("")
        5 -> AppConfig.getGenreUrl("")
        6 -> AppConfig.getGenreItemUrl("")
        7 -> AppConfig.getGenreUrl("")
        8 -> AppConfig.getGenreItemUrl("")
        9 -> AppConfig.getGenreUrl("")
        10 -> AppConfig.getGenreUrl("hh")
        11 -> a_2.q(AppConfig.getGenreBaseUrl(), "")
        12 -> AppConfig.getGenreUrl("")
        13 -> a_2.q(AppConfig.getGenreBaseUrl(), "")
        14 -> a_2.q(AppConfig.alternateLookupBase.value as String, "")
        15 -> AppConfig.getGenreUrl("")
        16 -> AppConfig.getGenreUrl("")
        17 -> AppConfig.getGenreUrl("")
        18 -> a_2.q(AppConfig.getGenreBaseUrl(), "")
        19 -> AppConfig.getGenreItemUrl("")
        20 -> a_2.q(AppConfig.getGenreBaseUrl(), "")
        21 -> a_2.q(AppConfig.getGenreBaseUrl(), "")
        22 -> AppConfig.getGenreUrl("")
        25 -> a_2.q(AppConfig.getGenreBaseUrl(), "")
        26 -> a_2.q(AppConfig.getGenreBaseUrl(), "")
        else -> SecureUtils.decode("")
    }

    companion object {
        @JvmField val DECODED_0 = ResourceLookup(0)
        @JvmField val DECODED_1 = ResourceLookup(1)
        @JvmField val DECODED_2 = ResourceLookup(2)
        @JvmField val LOOKUP_BASE_3 = ResourceLookup(3)
        @JvmField val GENRE_URL_4 = ResourceLookup(4)
        @JvmField val GENRE_URL_5 = ResourceLookup(5)
        @JvmField val GENRE_ITEM_URL_6 = ResourceLookup(6)
        @JvmField val GENRE_URL_7 = ResourceLookup(7)
        @JvmField val GENRE_ITEM_URL_8 = ResourceLookup(8)
        @JvmField val GENRE_URL_9 = ResourceLookup(9)
        @JvmField val GENRE_URL_10 = ResourceLookup(10)
        @JvmField val GENRE_BASE_URL_11 = ResourceLookup(11)
        @JvmField val GENRE_URL_12 = ResourceLookup(12)
        @JvmField val GENRE_BASE_URL_13 = ResourceLookup(13)
        @JvmField val ALTERNATE_LOOKUP_BASE_14 = ResourceLookup(14)
        @JvmField val GENRE_URL_15 = ResourceLookup(15)
        @JvmField val GENRE_URL_16 = ResourceLookup(16)
        @JvmField val GENRE_URL_17 = ResourceLookup(17)
        @JvmField val GENRE_BASE_URL_18 = ResourceLookup(18)
        @JvmField val GENRE_ITEM_URL_19 = ResourceLookup(19)
        @JvmField val GENRE_BASE_URL_20 = ResourceLookup(20)
        @JvmField val GENRE_BASE_URL_21 = ResourceLookup(21)
        @JvmField val GENRE_URL_22 = ResourceLookup(22)
        @JvmField val GENRES = ResourceLookup(23)
        @JvmField val QUALITY_MAP = ResourceLookup(24)
        @JvmField val GENRE_BASE_URL_25 = ResourceLookup(25)
        @JvmField val GENRE_BASE_URL_26 = ResourceLookup(26)
        @JvmField val DECODED_27 = ResourceLookup(27)
        @JvmField val DECODED_28 = ResourceLookup(28)
        @JvmField val DECODED_29 = ResourceLookup(29)
    }
}
