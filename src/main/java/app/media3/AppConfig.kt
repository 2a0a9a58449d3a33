/*
 * Gives the app its configuration strings, most of them values of the Firebase remote
 * configuration, and builds genre, playlist and video addresses and the genre row entries from
 * them. Values come in two kinds: wrappers from remote(), getter properties and functions read the
 * remote configuration again on every access, while the `by lazy` properties run a supplier's
 * initializer once and keep that result for the life of the process. buildGenreItems lists the
 * genres named in Options.genres first, then the remaining codes of genreMap. It then pads the
 * result with "best music" and "trending" entries, whose images come from HomeFragment's video id
 * lists, until the count is a multiple of three. youtubeApiOrigin and youtubeApiBaseUrl are fixed
 * when the object is first loaded.
 */
package app.media3

import android.content.Context
import app.artwork.HomeFragment
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Singleton loaded on the first access to any member. At that point the eager initializers of
 * youtubeApiOrigin and youtubeApiBaseUrl run, and the other lazy values wait until they are read.
 */
object AppConfig {
    /** A value of the remote configuration under [name], read again on each access of [Lazy.value]. */
    private fun remote(name: String): Lazy<String> = object : Lazy<String> {
        // Each read calls getInstance and getString, so it sees the currently activated remote
        // values. A key with no value gives the library's default empty string.
        override val value: String get() = FirebaseRemoteConfig.getInstance().getString(name)
        // Reports true even before the first read, because nothing is ever cached; every read of
        // value still goes to the remote configuration.
        override fun isInitialized(): Boolean = true
    }

    /** Bases and parts of the addresses the suppliers build; values of the remote configuration. */
    val lookupBase = remote("lookupBase")
    /**
     * These are Lazy objects rather than delegates, so callers read them through .value, and a
     * newly activated remote value shows up on the next read.
     */
    val alternateLookupBase = remote("alternateLookupBase")
    val textBase = remote("textBase")
    val alternateTextBase = remote("alternateTextBase")
    val pageBase = remote("pageBase")
    val primaryEndpoint = remote("primaryEndpoint")
    val secondaryEndpoint = remote("secondaryEndpoint")
    val thirdEndpoint = remote("thirdEndpoint")
    val contentEndpoint = remote("contentEndpoint")
    val secondaryHost = remote("secondaryHost")
    val pathSuffix = remote("pathSuffix")
    val altBasePath = remote("altBasePath")
    val primaryBaseUrl = remote("primaryBaseUrl")
    val secondaryBaseUrl = remote("secondaryBaseUrl")
    val tertiaryBaseUrl = remote("tertiaryBaseUrl")
    val serviceHost = remote("serviceHost")
    /** Font names of the two font descriptors. */
    val configLowerN2 = remote("configLowerN2")
    val configLowerO2 = remote("configLowerO2")
    /**
     * These functions, like the getter properties below, cache nothing: each call performs a fresh
     * getString.
     */
    fun getTextPrefix(): String = FirebaseRemoteConfig.getInstance().getString("textPrefix")
    fun hostName(): String = FirebaseRemoteConfig.getInstance().getString("hostName")
    fun apiBaseUrl(): String = FirebaseRemoteConfig.getInstance().getString("apiBaseUrl")
    fun basePath(): String = FirebaseRemoteConfig.getInstance().getString("basePath")

    /** Feeds and images of the home screen's genre and holiday rows; values of the remote configuration. */
    val reggaetonUrl = remote("reggaetonUrl")
    val halloweenUrl = remote("halloweenUrl")
    val christmasUrl = remote("christmasUrl")
    val newYearUrl = remote("newYearUrl")
    val valentineUrl = remote("valentineUrl")
    val houseUrl = remote("houseUrl")
    val houseImage = remote("houseImage")
    val ambientUrl = remote("ambientUrl")
    val ambientImage = remote("ambientImage")
    val kPopUrl = remote("kPopUrl")
    val electronicUrl = remote("electronicUrl")
    val electronicImage = remote("electronicImage")
    val danceUrl = remote("danceUrl")
    val danceImage = remote("danceImage")
    fun topHitsKey(): String = FirebaseRemoteConfig.getInstance().getString("topHitsKey")
    fun trendingKey(): String = FirebaseRemoteConfig.getInstance().getString("trendingKey")
    val bestMusicImageUrl = remote("bestMusicImageUrl")
    val bestMusicFeedUrl = remote("bestMusicFeedUrl")
    /**
     * A property with only a getter behaves like the functions around it and re-reads the value on
     * each access.
     */
    val playlistBaseUrl: String get() = FirebaseRemoteConfig.getInstance().getString("playlistBaseUrl")
    val newMusicImageUrl: String get() = FirebaseRemoteConfig.getInstance().getString("newMusicImageUrl")
    /** Image address prefix of older feeds, replaced by [getImagePrefix]. */
    fun oldImagePrefix(): String = FirebaseRemoteConfig.getInstance().getString("oldImagePrefix")

    /** Parts of track links and other addresses; values of the remote configuration. */
    fun alternateVideoUrlSuffix(): String = FirebaseRemoteConfig.getInstance().getString("alternateVideoUrlSuffix")
    val linkPrefix = remote("linkPrefix")
    val linkSuffix = remote("linkSuffix")
    val jamendoUrlFormat = remote("jamendoUrlFormat")
    val mascotBaseUrl = remote("mascotBaseUrl")
    val shareSuffix = remote("shareSuffix")
    val paywallImageBaseUrl = remote("paywallImageBaseUrl")
    val dropboxClientId = remote("dropboxClientId")
    /** Address the server's images are named under; the image name is appended. */
    fun getImagePrefix(): String = FirebaseRemoteConfig.getInstance().getString("imagePrefix")
    fun getPathPrefix(): String = FirebaseRemoteConfig.getInstance().getString("pathPrefix")
    val altPathPrefix: String get() = FirebaseRemoteConfig.getInstance().getString("altPathPrefix")

    /**
     * lazy(initializer) runs the supplier's initializer once, under a lock, on the first read and
     * then returns the cached value. A later change in the remote configuration does not affect
     * it. If the initializer throws, nothing is stored and the next read runs it again.
     */
    val configValue1 by lazy(ResourceLookup.configValue1)
    /**
     * The cast checks only that the result is a Map; key and value types are not checked until an
     * entry is used. buildGenreItems depends on this map's iteration order.
     */
    val genreMap: Map<String, Int> by lazy { GenreSupplier.genreMap() as Map<String, Int> }
    val configValue2 by lazy(ResourceLookup.configValue2)
    val configValue3 by lazy(LabelSupplier.configValue3)
    val configValue4 by lazy(LinkSupplier.configValue4)
    val configValue5 by lazy(StringSupplier.configValue5)
    val configValue6 by lazy(StringSupplier.configValue6)
    val configValue7 by lazy(StringSupplier.configValue7)
    val configValue8 by lazy(StringSupplier.configValue8)
    val configValue9 by lazy(LinkSupplier.configValue9)
    /**
     * If the supplier returns something other than a String, the first read throws
     * ClassCastException. Because a failed lazy initialization is not stored, each later read
     * retries and throws again.
     */
    val configValue10: String by lazy { GenreSupplier.configValue10() as String }
    val configValue11 by lazy(GenreSupplier.configValue11)
    val configValue12 by lazy(GenreSupplier.configValue12)
    val configValue13 by lazy(GenreSupplier.configValue13)
    val configValue14 by lazy(GenreSupplier.configValue14)
    val configValue15 by lazy(GenreSupplier.configValue15)
    val configValue16 by lazy(StringProvider.configValue16)
    val configValue17 by lazy(StringProvider.configValue17)
    val configValue18: String by lazy(StringProvider.configValue18)
    val configValue19: String by lazy(StringProvider.configValue19)
    val configValue20: String by lazy(StringProvider.configValue20)
    val configValue21 by lazy(StringProvider.configValue21)
    val configValue22 by lazy(StringProvider.configValue22)
    val configValue23 by lazy(StringProvider.configValue23)
    val configValue24 by lazy(StringProvider.configValue24)
    val configValue25 by lazy(StringProvider.configValue25)
    val configValue26 by lazy(StringProvider.configValue26)
    val configValue27 by lazy(StringProvider.configValue27)
    val configValue28 by lazy(StringProvider.configValue28)
    val configValue29 by lazy(StringProvider.configValue29)
    val configValue30 by lazy(LinkSupplier.configValue30)
    val configValue31 by lazy(LinkSupplier.configValue31)
    val configValue32 by lazy(LinkSupplier.configValue32)
    val configValue33 by lazy(LinkSupplier.configValue33)
    val configValue34 by lazy(LinkSupplier.configValue34)
    val configValue35 by lazy(GenreSupplier.configValue35)
    val configValue36 by lazy(GenreSupplier.configValue36)
    val configValue37 by lazy(GenreSupplier.configValue37)
    val configValue38 by lazy(GenreSupplier.configValue38)
    /**
     * Cached once and used as the prefix by getGenreUrl, getGenreFolderUrl and getGenreItemUrl.
     */
    val genreBaseUrl: String by lazy(TextLookup.genreBaseUrl)
    val configValue39 by lazy(ResourceLookup.configValue39)
    val configValue40: String by lazy { ResourceLookup.configValue40() as String }
    val configValue41 by lazy(GenreSupplier.configValue41)
    val configValue42 by lazy(ResourceLookup.configValue42)
    val configValue43 by lazy(ResourceLookup.configValue43)
    val configValue44 by lazy(GenreSupplier.configValue44)
    val configValue45: String by lazy { ResourceLookup.configValue45() as String }
    val configValue46: String by lazy { ResourceLookup.configValue46() as String }
    val configValue47 by lazy(StringProvider.configValue47)
    val genrePageUrl: String by lazy { GenreSupplier.genrePageUrl() as String }
    val configValue48 by lazy(TextLookup.configValue48)
    val configValue49 by lazy(TextLookup.configValue49)
    val configValue50 by lazy(StringSupplier.configValue50)
    val configValue51 by lazy(StringSupplier.configValue51)
    val configValue52 by lazy(StringSupplier.configValue52)
    val configValue53 by lazy(ResourceLookup.configValue53)
    val configValue54 by lazy(ResourceLookup.configValue54)
    val configValue55 by lazy(ResourceLookup.configValue55)
    val configValue56 by lazy(ResourceLookup.configValue56)
    val configValue57 by lazy(ResourceLookup.configValue57)
    val configValue58 by lazy(ResourceLookup.configValue58)
    val configValue59 by lazy(ResourceLookup.configValue59)
    val configValue60 by lazy(ResourceLookup.configValue60)
    val configValue61 by lazy(ResourceLookup.configValue61)
    val configValue62 by lazy(ResourceLookup.configValue62)
    val configValue63 by lazy(ResourceLookup.configValue63)
    val configValue64 by lazy(ResourceLookup.configValue64)
    val configValue65 by lazy(ResourceLookup.configValue65)
    val configValue66 by lazy(ResourceLookup.configValue66)
    val configValue67 by lazy(ResourceLookup.configValue67)
    val configValue68 by lazy(GenreSupplier.configValue68)
    val configValue69 by lazy(LinkSupplier.configValue69)
    val configValue70 by lazy(GenreSupplier.configValue70)
    val configValue71 by lazy(GenreSupplier.configValue71)
    val configValue72 by lazy(GenreSupplier.configValue72)
    val configValue73: String by lazy { GenreSupplier.configValue73() as String }
    val configValue74 by lazy(GenreSupplier.configValue74)
    val configValue75 by lazy(GenreSupplier.configValue75)
    val youtubeApiHost: String by lazy(TextLookup.youtubeApiHost)
    /**
     * This ordinary initializer runs while AppConfig is being loaded, so it forces
     * youtubeApiHost's initializer at that moment. It must stay below the youtubeApiHost line,
     * because initializers run in textual order and the delegate would not yet exist.
     */
    val youtubeApiOrigin: String = "https://$youtubeApiHost"
    val youtubeApiBaseUrl: String = "$youtubeApiOrigin/youtube/v3"
    val configValue76: String by lazy { LabelSupplier.configValue76() as String }
    val configValue77 by lazy(DisplayValueSupplier.configValue77)
    val configValue78 by lazy(DisplayValueSupplier.configValue78)
    val configValue79 by lazy(LabelSupplier.configValue79)
    val configValue80 by lazy(LabelSupplier.configValue80)
    val configValue81: String by lazy { LabelSupplier.configValue81() as String }
    val configValue82 by lazy(LabelSupplier.configValue82)
    val configValue83 by lazy(LabelSupplier.configValue83)
    val configValue84: String by lazy { LabelSupplier.configValue84() as String }
    val configValue85 by lazy(LabelSupplier.configValue85)
    val configValue86 by lazy(LabelSupplier.configValue86)
    val configValue87 by lazy(TextLookup.configValue87)
    val configValue88 by lazy(StringSupplier.configValue88)
    val configValue89 by lazy(StringSupplier.configValue89)
    val configValue90 by lazy(DisplayValueSupplier.configValue90)
    val configValue91 by lazy(LabelSupplier.configValue91)
    val configValue92 by lazy(LabelSupplier.configValue92)
    val configValue93 by lazy(LabelSupplier.configValue93)
    /**
     * Cached together with videoUrlSuffix; getVideoUrl puts a video id between the two.
     */
    val videoUrlPrefix: String by lazy(StringSupplier.videoUrlPrefix)
    val configValue94 by lazy(StringSupplier.configValue94)
    val configValue95 by lazy(StringSupplier.configValue95)
    val configValue96: String by lazy(StringSupplier.configValue96)
    val configValue97: String by lazy(StringSupplier.configValue97)
    val videoUrlSuffix: String by lazy(StringSupplier.videoUrlSuffix)
    val configValue98 by lazy(StringSupplier.configValue98)
    val configValue99 by lazy(StringSupplier.configValue99)
    val configValue100 by lazy(StringSupplier.configValue100)
    val configValue101 by lazy(StringSupplier.configValue101)
    val configValue102 by lazy(LabelSupplier.configValue102)
    val configValue103 by lazy(StringSupplier.configValue103)
    val configValue104 by lazy(StringSupplier.configValue104)
    val configValue105 by lazy(StringSupplier.configValue105)
    val configValue106 by lazy(LabelSupplier.configValue106)
    val configValue107 by lazy(StringSupplier.configValue107)
    val configValue108 by lazy(LabelSupplier.configValue108)
    val configValue109 by lazy(StringSupplier.configValue109)
    val configValue110: String by lazy(StringSupplier.configValue110)
    val configValue111 by lazy(StringSupplier.configValue111)
    val configValue112 by lazy(DisplayValueSupplier.configValue112)
    val configValue113 by lazy(DisplayValueSupplier.configValue113)
    val configValue114 by lazy(LabelSupplier.configValue114)
    val configValue115: String by lazy { DisplayValueSupplier.configValue115() as String }
    val configValue116 by lazy(DisplayValueSupplier.configValue116)
    val configValue117 by lazy(StringSupplier.configValue117)
    val configValue118: String by lazy { DisplayValueSupplier.configValue118() as String }
    val configValue119 by lazy(LabelSupplier.configValue119)
    val configValue120 by lazy(LabelSupplier.configValue120)
    val configValue121 by lazy(StringSupplier.configValue121)
    val configValue122 by lazy(StringSupplier.configValue122)
    val configValue123 by lazy(LabelSupplier.configValue123)
    val configValue124 by lazy(LabelSupplier.configValue124)
    val configValue125 by lazy(LabelSupplier.configValue125)
    val configValue126 by lazy(LabelSupplier.configValue126)
    @Suppress("UNCHECKED_CAST")
    val sortedYoutubeMusicCountries: Lazy<Set<String>> = lazy { LabelSupplier.sortedYoutubeMusicCountries() as Set<String> }
    val configValue128 by lazy(LabelSupplier.configValue128)
    val configValue129 by lazy(LabelSupplier.configValue129)
    val configValue130 by lazy(LabelSupplier.configValue130)
    val configValue131 by lazy(LabelSupplier.configValue131)
    val configValue132 by lazy(LabelSupplier.configValue132)
    val configValue133 by lazy(LabelSupplier.configValue133)
    val configValue134 by lazy(StringSupplier.configValue134)
    val configValue135 by lazy(LinkSupplier.configValue135)
    val configValue136 by lazy(LinkSupplier.configValue136)
    val configValue137: String by lazy(TextLookup.configValue137)
    val configValue138 by lazy(TextLookup.configValue138)
    val configValue139 by lazy(TextLookup.configValue139)
    val configValue140 by lazy(TextLookup.configValue140)
    val configValue141 by lazy(TextLookup.configValue141)
    val configValue142 by lazy(TextLookup.configValue142)
    val configValue143 by lazy(TextLookup.configValue143)
    val configValue144 by lazy(TextLookup.configValue144)
    val configValue145 by lazy(TextLookup.configValue145)
    val configValue146 by lazy(TextLookup.configValue146)
    val configValue147 by lazy(TextLookup.configValue147)
    val configValue148 by lazy(TextLookup.configValue148)
    val configValue149 by lazy(TextLookup.configValue149)
    val configValue150 by lazy(TextLookup.configValue150)
    val configValue151 by lazy(TextLookup.configValue151)
    val configValue152 by lazy(TextLookup.configValue152)
    val configValue153 by lazy(LinkSupplier.configValue153)
    val configValue154 by lazy(LinkSupplier.configValue154)
    val configValue155 by lazy(StringProvider.configValue155)
    val configValue156 by lazy(StringProvider.configValue156)
    val configValue157 by lazy(StringProvider.configValue157)
    val configValue158 by lazy(StringProvider.configValue158)
    val configValue159 by lazy(StringProvider.configValue159)
    val configValue160 by lazy(StringProvider.configValue160)
    val configValue161 by lazy(LinkSupplier.configValue161)
    val configValue162 by lazy(LinkSupplier.configValue162)
    val configValue163 by lazy(LinkSupplier.configValue163)
    val configValue164 by lazy(GenreSupplier.configValue164)
    val configValue165 by lazy(StringProvider.configValue165)
    val configValue166 by lazy(TextLookup.configValue166)
    val configValue167 by lazy(TextLookup.configValue167)
    val configValue168 by lazy(TextLookup.configValue168)
    val configValue169 by lazy(GenreSupplier.configValue169)
    val configValue170 by lazy(LinkSupplier.configValue170)
    val configValue171 by lazy(GenreSupplier.configValue171)
    val configValue172 by lazy(LinkSupplier.configValue172)
    val configValue173 by lazy(ResourceLookup.configValue173)
    val configValue174 by lazy(DisplayValueSupplier.configValue174)
    val configValue175 by lazy(TextLookup.configValue175)
    val configValue176 by lazy(LinkSupplier.configValue176)
    val configValue177 by lazy(TextLookup.configValue177)
    val configValue178 by lazy(TextLookup.configValue178)
    val configValue179 by lazy(GenreSupplier.configValue179)
    val configValue180 by lazy(ResourceLookup.configValue180)
    val configValue181: String by lazy { ResourceLookup.configValue181() as String }
    val configValue182 by lazy(ResourceLookup.configValue182)
    val configValue183: String by lazy { GenreSupplier.configValue183() as String }
    val configValue184 by lazy(GenreSupplier.configValue184)
    val configValue185 by lazy(LinkSupplier.configValue185)
    val configValue186: String by lazy { LinkSupplier.configValue186() as String }
    val configValue187 by lazy(StringProvider.configValue187)
    val configValue188 by lazy(StringProvider.configValue188)
    val configValue189 by lazy(ResourceLookup.configValue189)
    val configValue190 by lazy(StringProvider.configValue190)
    val configValue191 by lazy(StringProvider.configValue191)
    val configValue192 by lazy(StringProvider.configValue192)
    val configValue193 by lazy(GenreSupplier.configValue193)
    val configValue194 by lazy(ResourceLookup.configValue194)
    val configValue195 by lazy(StringProvider.configValue195)
    val configValue196 by lazy(LinkSupplier.configValue196)
    val configValue197 by lazy(StringProvider.configValue197)
    val configValue198 by lazy(ResourceLookup.configValue198)
    val configValue199 by lazy(StringProvider.configValue199)
    val configValue200: String by lazy { LinkSupplier.configValue200() as String }
    val configValue201 by lazy(LinkSupplier.configValue201)
    val configValue202 by lazy(LinkSupplier.configValue202)
    val configValue203 by lazy(LinkSupplier.configValue203)
    val configValue204 by lazy(LinkSupplier.configValue204)
    val configValue205 by lazy(LinkSupplier.configValue205)
    val configValue206 by lazy(LinkSupplier.configValue206)
    val configValue207 by lazy(TextLookup.configValue207)
    val configValue208 by lazy(TextLookup.configValue208)
    val configValue209 by lazy(TextLookup.configValue209)
    val configValue210 by lazy(GenreSupplier.configValue210)
    val configValue211 by lazy(GenreSupplier.configValue211)

    /**
     * Plain concatenation. With genreBaseUrl B and genre "rock" the result is B + "/g/a/rock"; no
     * slash is added to or removed from B.
     */
    fun getGenreUrl(genre: String): String = genreBaseUrl + "/g/a/" + genre
    /**
     * Same pattern under the "/g/a/f/" path. For "rock" the result is B + "/g/a/f/rock".
     */
    fun getGenreFolderUrl(genre: String): String = genreBaseUrl + "/g/a/f/" + genre
    /**
     * Same pattern under the "/g/a/i/" path. For "rock" the result is B + "/g/a/i/rock".
     */
    fun getGenreItemUrl(genre: String): String = genreBaseUrl + "/g/a/i/" + genre
    /**
     * The country key is read on every call, so a change of locale affects the next address. A
     * folder F with country key K gives "F/i/K".
     */
    fun getPlaylistItemsUrl(playlistUrlFolder: String): String = "$playlistUrlFolder/i/${LocaleUtils.getCountryKey()}"
    /**
     * Adds no separator. An id X gives videoUrlPrefix + X + videoUrlSuffix, and both parts are
     * cached after their first read.
     */
    fun getVideoUrl(videoId: String): String { return "$videoUrlPrefix$videoId$videoUrlSuffix" }

    fun createGenreItem(context: Context, key: String, itemTextId: Int, translateText: Boolean, stripMusicWord: Boolean): GenreEntry {
        // The key is appended to genrePageUrl as is, and the result serves as the entry's image
        // address.
        val itemUrl = genrePageUrl + key
        val itemText = if (translateText) {
            // Resolved against the context's current locale. stripMusicWord has no effect on this
            // branch.
            context.getString(itemTextId)
        } else {
            // If getEnglishResources gives null, the name falls back to an empty string. The
            // replace below is case-sensitive and removes every lowercase "music" before trimming,
            // so "House music" becomes "House" while "Music" is kept.
            val text = LocaleUtils.getEnglishResources(context)?.getString(itemTextId) ?: ""
            // The untranslated name can be shown without the word "music"
            if (stripMusicWord) text.replace("music", "").trim() else text
        }
        // genreId holds the string resource id, nameCode the genre code, and keyword the text
        // worked out above.
        return GenreEntry(
            genreId = itemTextId,
            nameCode = key,
            image = itemUrl,
            keyword = itemText
        )
    }

    /**
     * Returns an empty string in three cases: the code is not in genreMap, BaseApplication has no
     * mainActivity, or the English resources are unavailable.
     */
    fun getGenreName(code: String): String {
        val genreResourceId = genreMap[code] ?: return ""
        val context = BaseApplication.mainActivity ?: return ""
        return LocaleUtils.getEnglishResources(context)?.getString(genreResourceId) ?: ""
    }

    /**
     * Passes the flags on to createGenreItem for every genre entry. isSearch turns off the
     * padding, and currentGenreIdsCount counts entries the caller already shows, so only the
     * combined total is padded to a multiple of three.
     */
    fun buildGenreItems(
        context: MainActivity?,
        translateText: Boolean = true,
        stripMusicWord: Boolean = false,
        isSearch: Boolean = false,
        currentGenreIdsCount: Int = 0
    ): Array<GenreEntry> {
        // A null context returns an empty array with no filler entries, whatever
        // currentGenreIdsCount is.
        context ?: return emptyArray()
        // Each += makes a new array containing the old entries and the new one.
        var result = emptyArray<GenreEntry>()

        // The first pass keeps the order in which Options.genres lists the codes and reads that
        // setting at call time. A code listed twice produces two entries.
        Options.genres.split(",").forEach { categoryId ->
            val genreTextId = genreMap[categoryId] ?: -1
            // -1 marks a code missing from genreMap. Missing codes and "nr" are both skipped.
            if (genreTextId != -1 && categoryId != "nr") {
                result += createGenreItem(
                    context,
                    key = categoryId,
                    itemTextId = genreTextId,
                    translateText = translateText,
                    stripMusicWord = stripMusicWord
                )
            }
        }

        // The second pass adds genreMap's remaining codes in the map's iteration order.
        genreMap.entries.forEachIndexed { index, (genreId, genreTextId) ->
            if (index <= 5 || Options.genres.contains("$genreId,") || genreId == "nr") return@forEachIndexed
            result += createGenreItem(
                context,
                key = genreId,
                itemTextId = genreTextId,
                translateText = translateText,
                stripMusicWord = stripMusicWord
            )
        }

        // Extra entries are added while the total count is not a multiple of three
        if ((result.size + currentGenreIdsCount) % 3 != 0 && !isSearch) {
            // Example with currentGenreIdsCount 0: 7 entries leave remainder 1, so this adds one
            // to make 8, and the next check adds another to make 9. With 8 entries only one filler
            // is added, and with 9 none. random() throws NoSuchElementException if popularVideoIds
            // is empty.
            result += arrayOf(
                GenreEntry(
                    genreId = R.string.best_music,
                    image = getVideoUrl(HomeFragment.popularVideoIds.random())
                )
            )
        }
        // Checked again after the first filler, so a remainder of 1 gets two fillers and a
        // remainder of 2 gets one. Uses HomeFragment.videoIds, which must also be non-empty.
        if ((result.size + currentGenreIdsCount) % 3 != 0 && !isSearch) {
            result += arrayOf(
                GenreEntry(
                    genreId = R.string.trending,
                    image = getVideoUrl(HomeFragment.videoIds.random())
                )
            )
        }
        // The result is empty only when no code passes either pass and no filler is needed or
        // isSearch is true; a null context has already returned before this point.
        return result
    }

    /** Model the chat asks the chat-completions service for; a value of the remote configuration. */
    val chatModel: String get() = FirebaseRemoteConfig.getInstance().getString("chatModel")

    /** Instructions sent along with every chat request; a value of the remote configuration. */
    val chatPrompt: String get() = FirebaseRemoteConfig.getInstance().getString("chatPrompt")

    /** Display names of the track provider types, as the sources label them. */
    val providerNames: Lazy<Map<Int, String>> = lazy {
        // Types 30 and 40 share the label "Radio". Any other type id is not in the map, so a
        // lookup for it gives null.
        mapOf(
            1 to "YouTube", 30 to "Radio", 40 to "Radio", 50 to "Dropbox", 60 to "Jamendo", 70 to "iTunes",
            90 to "Hearthis.at", 100 to "Spreaker", 120 to "Audius"
        )
    }

    /**
     * Values the search launcher reads: the hidden query, the station search address parts, the
     * artist, chart and tag search formats and the keyword playlist page; values of the remote
     * configuration, read again on each use.
     */
    val hiddenQuery: String get() = FirebaseRemoteConfig.getInstance().getString("hiddenQuery")
    val radioSearchUrlStart: String get() = FirebaseRemoteConfig.getInstance().getString("radioSearchUrlStart")
    val radioSearchUrlEnd: String get() = FirebaseRemoteConfig.getInstance().getString("radioSearchUrlEnd")
    val altSearchUrlStart: String get() = FirebaseRemoteConfig.getInstance().getString("altSearchUrlStart")
    val altSearchUrlEnd: String get() = FirebaseRemoteConfig.getInstance().getString("altSearchUrlEnd")
    val artistPageUrlPrefix: String get() = FirebaseRemoteConfig.getInstance().getString("artistPageUrlPrefix")
    /** Formatted with the artist name and the 1-based page number. */
    val artistTracksUrlFormat: String get() = FirebaseRemoteConfig.getInstance().getString("artistTracksUrlFormat")
    val popularChartUrlFormat: String get() = FirebaseRemoteConfig.getInstance().getString("popularChartUrlFormat")
    val tagSearchUrlFormat: String get() = FirebaseRemoteConfig.getInstance().getString("tagSearchUrlFormat")
    val genreChartUrlFormat: String get() = FirebaseRemoteConfig.getInstance().getString("genreChartUrlFormat")
    val keywordPlaylistUrl: String get() = FirebaseRemoteConfig.getInstance().getString("keywordPlaylistUrl")
    /**
     * Read again on every call, like the getters above it.
     */
    fun topChartUrl(): String = FirebaseRemoteConfig.getInstance().getString("topChartUrl")
    fun trendingUrl(): String = FirebaseRemoteConfig.getInstance().getString("trendingUrl")

    /** The genre codes with their title resource ids ([genreMap]). */
    fun getGenres(): Map<String, Int> = genreMap

    /** The station directory feed the radio browse node loads; a value of the remote configuration. */
    fun radioUrl(): String = FirebaseRemoteConfig.getInstance().getString("radioUrl")
    /** Address prefix of the web player's style sheet, answered from the app's own copy. */
    val cssUrl = remote("cssUrl")
    /** Base address the web player's page is loaded under. */
    fun baseUrl(): String = FirebaseRemoteConfig.getInstance().getString("baseUrl")
    /** Address of the app's own server, the genre lists are read from. */
    fun getServerUrl(): String = FirebaseRemoteConfig.getInstance().getString("serverUrl")
}
