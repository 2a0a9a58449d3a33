/*
 * Gives thirty fixed lookup objects, each bound to one index, that compute a value on every call
 * instead of caching it. invoke returns a Map for index 23, a HashMap for 24 and otherwise the
 * string from text(), which builds most values from AppConfig members.
 */
package app.media3

import kotlin.jvm.internal.Lambda

// Each instance yields one value, chosen by its index.
class ResourceLookup(private val index: Int) : () -> Any?, Lambda<Any?>(0) {
    /**
     * Each call builds a new map; index 24 gives a HashMap with eight Int keys.
     */
    override fun invoke(): Any? = when (index) {
        23 -> mapOf(Pair("latin music", "Latin"), Pair("urban-contemporary", "Urban"), Pair("", "Trap"), Pair("", "K-Pop"), Pair("gospel music", "Gospel"))
        24 -> HashMap<Any?, Any?>().apply { put(1, ""); put(2, ""); put(60, ""); put(30, ""); put(40, ""); put(70, ""); put(90, ""); put(100, "") }
        else -> text()
    }

    /**
     * Called directly, it also covers 23 and 24, which then fall to the else branch; values read
     * through .value are cast to String, and the cast fails if another type is stored.
     */
    fun text(): String = when (index) {
        3 -> AppConfig.lookupBase.value as String + ""
        4 -> AppConfig.getGenreUrl("")
        5 -> AppConfig.getGenreUrl("")
        6 -> AppConfig.getGenreItemUrl("")
        7 -> AppConfig.getGenreUrl("")
        8 -> AppConfig.getGenreItemUrl("")
        9 -> AppConfig.getGenreUrl("")
        10 -> AppConfig.getGenreUrl("hh")
        11 -> AppConfig.genreBaseUrl + ""
        12 -> AppConfig.getGenreUrl("")
        13 -> AppConfig.genreBaseUrl + ""
        14 -> AppConfig.alternateLookupBase.value as String + ""
        15 -> AppConfig.getGenreUrl("")
        16 -> AppConfig.getGenreUrl("")
        17 -> AppConfig.getGenreUrl("")
        18 -> AppConfig.genreBaseUrl + ""
        19 -> AppConfig.getGenreItemUrl("")
        20 -> AppConfig.genreBaseUrl + ""
        21 -> AppConfig.genreBaseUrl + ""
        22 -> AppConfig.getGenreUrl("")
        25 -> AppConfig.genreBaseUrl + ""
        26 -> AppConfig.genreBaseUrl + ""
        else -> SecureUtils.decode("")
    }

    /**
     * Field numbers follow their own scheme, not the index. configValue40 is index 3 and returns
     * the lookupBase value, and configValue173 is index 23 and returns the map. Indexes 0, 1, 2,
     * 27, 28 and 29 have no case and take the SecureUtils.decode branch.
     */
    companion object {
        @JvmField val configValue1 = ResourceLookup(0)
        @JvmField val configValue2 = ResourceLookup(1)
        @JvmField val configValue39 = ResourceLookup(2)
        @JvmField val configValue40 = ResourceLookup(3)
        @JvmField val configValue42 = ResourceLookup(4)
        @JvmField val configValue43 = ResourceLookup(5)
        @JvmField val configValue45 = ResourceLookup(6)
        @JvmField val configValue46 = ResourceLookup(7)
        @JvmField val configValue53 = ResourceLookup(8)
        @JvmField val configValue54 = ResourceLookup(9)
        @JvmField val configValue55 = ResourceLookup(10)
        @JvmField val configValue56 = ResourceLookup(11)
        @JvmField val configValue57 = ResourceLookup(12)
        @JvmField val configValue58 = ResourceLookup(13)
        @JvmField val configValue59 = ResourceLookup(14)
        @JvmField val configValue60 = ResourceLookup(15)
        @JvmField val configValue61 = ResourceLookup(16)
        @JvmField val configValue62 = ResourceLookup(17)
        @JvmField val configValue63 = ResourceLookup(18)
        @JvmField val configValue64 = ResourceLookup(19)
        @JvmField val configValue65 = ResourceLookup(20)
        @JvmField val configValue66 = ResourceLookup(21)
        @JvmField val configValue67 = ResourceLookup(22)
        @JvmField val configValue173 = ResourceLookup(23)
        @JvmField val configValue180 = ResourceLookup(24)
        @JvmField val configValue181 = ResourceLookup(25)
        @JvmField val configValue182 = ResourceLookup(26)
        @JvmField val configValue189 = ResourceLookup(27)
        @JvmField val configValue194 = ResourceLookup(28)
        @JvmField val configValue198 = ResourceLookup(29)
    }
}
