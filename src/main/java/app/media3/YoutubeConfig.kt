/*
 * Serves every value as a fresh read of Firebase Remote Config, in three shapes: Lazy fields that
 * callers read through .value (getValue() from Java, since they are @JvmField), Kotlin properties
 * with getters, and plain functions. Every shape ends in the private config lookup, so this object
 * keeps no copy of any value. The keys are string literals, so renaming a member leaves its key
 * unchanged. These keys carry no prefix, unlike the "Urls."-prefixed keys of Urls, so the two
 * objects never read the same entry.
 */
package app.media3

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Addresses, page markers, ids, user agents and keys the app uses to reach and read its web
 * sources. Each value comes from the app's remote configuration under the name of its member
 * (getSiteUrl reads "siteUrl"), and a name the configuration lacks gives "". Values are read
 * again on every use, so a changed configuration applies from the next request.
 *
 * The genre pages and the video URL are built by AppConfig.
 */
object YoutubeConfig {

    /**
     * Fetches the singleton on each call rather than holding it in a field, so every member below
     * goes through this one lookup; the key is used exactly as given, with nothing added to it.
     */
    private fun config(name: String): String = FirebaseRemoteConfig.getInstance().getString(name)

    /** A value of the configuration, read on each access of [Lazy.value]. */
    private fun remote(name: String): Lazy<String> = object : Lazy<String> {
        // A getter rather than a stored value: each .value access repeats the lookup, unlike
        // Kotlin's lazy, which computes once and keeps the result.
        override val value: String get() = config(name)
        // Always true, since there is no first computation to wait for; a caller that checks
        // isInitialized before reading value gets a live read either way.
        override fun isInitialized(): Boolean = true
    }

    /** Genre codes left out of the genre suggestions, comma separated in the configuration. */
    @JvmField val excludedGenres: Lazy<List<String>> = object : Lazy<List<String>> {
        // Rebuilt on each access. For example, " pop, ,rock," splits into " pop", " ", "rock" and
        // "", trims to "pop", "", "rock" and "", and filters to pop and rock. An absent key gives
        // "", whose one empty piece is filtered out, so the list is empty and never holds a blank
        // code.
        override val value: List<String>
            get() = config("excludedGenres").split(",").map { it.trim() }.filter { it.isNotEmpty() }
        // Always true, as in remote, so this list reports itself ready even while the
        // configuration lacks the key.
        override fun isInitialized(): Boolean = true
    }

    // <editor-fold defaultstate="collapsed" desc="Pages and URLs, read through .value">

    @JvmField val albumsUrlPrefix: Lazy<String> = remote("albumsUrlPrefix")
    /**
     * Each field is its own Lazy object, made once when YoutubeConfig is first used; making it
     * reads nothing, and only a .value access reaches the configuration.
     */
    @JvmField val albumsUrlSuffix: Lazy<String> = remote("albumsUrlSuffix")
    @JvmField val alternateBaseUrl: Lazy<String> = remote("alternateBaseUrl")
    @JvmField val artistUploadTermsUrl: Lazy<String> = remote("artistUploadTermsUrl")
    @JvmField val cachedSearchPrefix: Lazy<String> = remote("cachedSearchPrefix")
    @JvmField val cachedSearchSuffix: Lazy<String> = remote("cachedSearchSuffix")
    @JvmField val chartUrlPrefix: Lazy<String> = remote("chartUrlPrefix")
    @JvmField val countryUrlPrefix: Lazy<String> = remote("countryUrlPrefix")
    @JvmField val documentBaseUrl: Lazy<String> = remote("documentBaseUrl")
    @JvmField val episodeInfoUrl: Lazy<String> = remote("episodeInfoUrl")
    @JvmField val episodeLinkFormat: Lazy<String> = remote("episodeLinkFormat")
    @JvmField val freshSearchPrefix: Lazy<String> = remote("freshSearchPrefix")
    @JvmField val freshSearchSuffix: Lazy<String> = remote("freshSearchSuffix")
    @JvmField val groupUrl: Lazy<String> = remote("groupUrl")
    @JvmField val homePageUrl: Lazy<String> = remote("homePageUrl")
    @JvmField val homeUrlPrefix: Lazy<String> = remote("homeUrlPrefix")
    @JvmField val iberianHomeUrl: Lazy<String> = remote("iberianHomeUrl")
    @JvmField val keywordUrlFormat: Lazy<String> = remote("keywordUrlFormat")
    @JvmField val legalPageUrl: Lazy<String> = remote("legalPageUrl")
    @JvmField val manageSubscriptionsUrl: Lazy<String> = remote("manageSubscriptionsUrl")
    @JvmField val pageUrlFormat: Lazy<String> = remote("pageUrlFormat")
    @JvmField val permalinkBaseUrl: Lazy<String> = remote("permalinkBaseUrl")
    @JvmField val permalinkLookupFormat: Lazy<String> = remote("permalinkLookupFormat")
    @JvmField val placeholder: Lazy<String> = remote("placeholder")
    @JvmField val playlistsUrlPrefix: Lazy<String> = remote("playlistsUrlPrefix")
    @JvmField val searchPageUrlFormat: Lazy<String> = remote("searchPageUrlFormat")
    /**
     * Format and template values come back exactly as stored; any placeholders in them are filled
     * by their callers, not here.
     */
    @JvmField val searchUrlFormat: Lazy<String> = remote("searchUrlFormat")
    @JvmField val searchUrlPrefix: Lazy<String> = remote("searchUrlPrefix")
    @JvmField val secondaryPageUrl: Lazy<String> = remote("secondaryPageUrl")
    @JvmField val showLinkFormat: Lazy<String> = remote("showLinkFormat")
    @JvmField val singlesUrlPrefix: Lazy<String> = remote("singlesUrlPrefix")
    @JvmField val singlesUrlSuffix: Lazy<String> = remote("singlesUrlSuffix")
    @JvmField val siteHost: Lazy<String> = remote("siteHost")
    @JvmField val submitPageUrl: Lazy<String> = remote("submitPageUrl")
    @JvmField val termsOfUseUrl: Lazy<String> = remote("termsOfUseUrl")
    @JvmField val trackListUrlPrefix: Lazy<String> = remote("trackListUrlPrefix")
    @JvmField val trackListUrlSuffix: Lazy<String> = remote("trackListUrlSuffix")
    @JvmField val urlTemplate: Lazy<String> = remote("urlTemplate")
    @JvmField val videoUrlBase: Lazy<String> = remote("videoUrlBase")

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Markers and keys the page parsers look for, read through .value">

    @JvmField val altContinuationKey: Lazy<String> = remote("altContinuationKey")
    /**
     * Parser markers are returned untrimmed, so any spaces in a configured value become part of
     * the text the parsers search for; only excludedGenres trims its parts.
     */
    @JvmField val altContinuationTokenKey: Lazy<String> = remote("altContinuationTokenKey")
    @JvmField val altPublishedKey: Lazy<String> = remote("altPublishedKey")
    @JvmField val consoleMessageMarker: Lazy<String> = remote("consoleMessageMarker")
    @JvmField val continuationKey: Lazy<String> = remote("continuationKey")
    @JvmField val continuationTokenKey: Lazy<String> = remote("continuationTokenKey")
    @JvmField val durationBlockKey: Lazy<String> = remote("durationBlockKey")
    @JvmField val durationKey: Lazy<String> = remote("durationKey")
    @JvmField val externalError: Lazy<String> = remote("externalError")
    @JvmField val fallbackTextKey: Lazy<String> = remote("fallbackTextKey")
    @JvmField val fallbackTitleKey: Lazy<String> = remote("fallbackTitleKey")
    @JvmField val headerImageKey: Lazy<String> = remote("headerImageKey")
    @JvmField val headerKey: Lazy<String> = remote("headerKey")
    @JvmField val headerTitleKey: Lazy<String> = remote("headerTitleKey")
    @JvmField val idPrefix: Lazy<String> = remote("idPrefix")
    @JvmField val imageListKey: Lazy<String> = remote("imageListKey")
    @JvmField val itemLengthKey: Lazy<String> = remote("itemLengthKey")
    @JvmField val itemTitleKey: Lazy<String> = remote("itemTitleKey")
    @JvmField val playlistHeaderKey: Lazy<String> = remote("playlistHeaderKey")
    @JvmField val playlistIdKey: Lazy<String> = remote("playlistIdKey")
    @JvmField val playlistVideoIdKey: Lazy<String> = remote("playlistVideoIdKey")
    @JvmField val publishedKey: Lazy<String> = remote("publishedKey")
    @JvmField val publishedTimeKey: Lazy<String> = remote("publishedTimeKey")
    @JvmField val searchThumbnailKey: Lazy<String> = remote("searchThumbnailKey")
    @JvmField val skipCheckKey: Lazy<String> = remote("skipCheckKey")
    @JvmField val skipHtmlMarker: Lazy<String> = remote("skipHtmlMarker")
    @JvmField val skippedUrlPart: Lazy<String> = remote("skippedUrlPart")
    @JvmField val thumbnailKey: Lazy<String> = remote("thumbnailKey")
    @JvmField val titleKey: Lazy<String> = remote("titleKey")
    @JvmField val urlKey: Lazy<String> = remote("urlKey")
    @JvmField val videoIdKey: Lazy<String> = remote("videoIdKey")
    @JvmField val videoIdMarker: Lazy<String> = remote("videoIdMarker")
    @JvmField val videoLinkPrefix: Lazy<String> = remote("videoLinkPrefix")
    @JvmField val videoListMarker: Lazy<String> = remote("videoListMarker")
    @JvmField val viewCountEnd: Lazy<String> = remote("viewCountEnd")
    @JvmField val viewCountKey: Lazy<String> = remote("viewCountKey")
    @JvmField val viewCountSimpleKey: Lazy<String> = remote("viewCountSimpleKey")
    @JvmField val viewCountTextKey: Lazy<String> = remote("viewCountTextKey")

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Ids, headers, user agent, addresses and keys, read through .value">

    @JvmField val authToken: Lazy<String> = remote("authToken")
    /**
     * The four new-music ids are separate keys, each read on its own; any of them can be "" while
     * the others are set.
     */
    @JvmField val firstNewMusicId: Lazy<String> = remote("firstNewMusicId")
    @JvmField val flagHeaderName: Lazy<String> = remote("flagHeaderName")
    @JvmField val fourthNewMusicId: Lazy<String> = remote("fourthNewMusicId")
    @JvmField val headerValueEnd: Lazy<String> = remote("headerValueEnd")
    @JvmField val headerValueStart: Lazy<String> = remote("headerValueStart")
    @JvmField val mobileUserAgent: Lazy<String> = remote("mobileUserAgent")
    @JvmField val secondNewMusicId: Lazy<String> = remote("secondNewMusicId")
    @JvmField val submitRecipientEmail: Lazy<String> = remote("submitRecipientEmail")
    @JvmField val thirdNewMusicId: Lazy<String> = remote("thirdNewMusicId")
    @JvmField val valueHeaderName: Lazy<String> = remote("valueHeaderName")

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Values read as plain strings">

    val apiHost: String get() = config("apiHost")
    /**
     * From Java these properties are getter calls such as getApiUrl(), with no .value step, and
     * the key is the property name itself, so apiUrl reads "apiUrl".
     */
    val apiUrl: String get() = config("apiUrl")
    val artistImageFormat: String get() = config("artistImageFormat")
    val audiusUrlFormat: String get() = config("audiusUrlFormat")
    val baseChartUrlPlaylistChannelD: String get() = config("baseChartUrlPlaylistChannelD")
    val baseChartUrlValueD: String get() = config("baseChartUrlValueD")
    val baseQueryUrlR: String get() = config("baseQueryUrlR")
    val baseSearchUrlX: String get() = config("baseSearchUrlX")
    val baseUrl: String get() = config("baseUrl")
    val channelPath: String get() = config("channelPath")
    val configS0: String get() = config("configS0")
    val idLookupUrl: String get() = config("idLookupUrl")
    val jamendoUrlPrefix: String get() = config("jamendoUrlPrefix")
    /**
     * playlistUrl and searchUrl read the keys "playlistUrl" and "searchUrl", while Urls reads
     * "Urls.playlistUrl" and "Urls.searchUrl", so same-named members of the two objects can return
     * different addresses.
     */
    val playlistUrl: String get() = config("playlistUrl")
    val publishedTextKey: String get() = config("publishedTextKey")
    val queryFormat: String get() = config("queryFormat")
    val relatedSearchUrl: String get() = config("relatedSearchUrl")
    val searchUrl: String get() = config("searchUrl")
    val siteBaseUrl: String get() = config("siteBaseUrl")
    val spreakerUrlFormat: String get() = config("spreakerUrlFormat")
    val suffix: String get() = config("suffix")
    val topByCountryId: String get() = config("topByCountryId")
    val trendingByCountryId: String get() = config("trendingByCountryId")
    val userAgent: String get() = config("userAgent")

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Values read through a call">

    fun coverUrlSuffix(): String = config("coverUrlSuffix")
    /**
     * A function named with get drops it from the key: getAuthScope reads "authScope" and
     * getConfigP0 reads "configP0". A function without the prefix, such as coverUrlSuffix or
     * topPlaylist, uses its full name as the key.
     */
    fun getAuthScope(): String = config("authScope")
    fun getConfigBase(): String = config("configBase")
    fun getConfigL(): String = config("configL")
    fun getConfigP0(): String = config("configP0")
    fun getConfigQ0(): String = config("configQ0")
    fun getConfigSuffix(): String = config("configSuffix")
    fun getRadioUrl(): String = config("radioUrl")
    fun getServiceBase(): String = config("serviceBase")
    fun getSiteUrl(): String = config("siteUrl")
    fun showUrl(): String = config("showUrl")
    fun simpleTextKey(): String = config("simpleTextKey")
    fun textKey(): String = config("textKey")
    fun thumbnailSuffix(): String = config("thumbnailSuffix")
    fun topPlaylist(): String = config("topPlaylist")
    fun trendingPlaylist(): String = config("trendingPlaylist")
    fun videoListOptions(): String = config("videoListOptions")
    /**
     * Like the other functions, this reads the configuration on every call, so a caller that needs
     * one stable value for a whole request should read it once and keep it.
     */
    fun websiteBaseUrl(): String = config("websiteBaseUrl")

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Address prefixes the network helper picks a client by">

    /** A second address of the API, served like [apiUrl]. */
    val apiAltUrl: String get() = config("apiAltUrl")
    /**
     * Each of these prefixes is a separate read, so a caller that compares an address against
     * streamUrl and later builds from it sees whatever the configuration holds at each moment;
     * keeping one read in a local value makes both steps agree.
     */
    val streamUrl: String get() = config("streamUrl")
    val mediaUrl: String get() = config("mediaUrl")
    val mirrorUrl: String get() = config("mirrorUrl")

    // </editor-fold>
}
