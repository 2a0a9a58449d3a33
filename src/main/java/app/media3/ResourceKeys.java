package app.media3;

import kotlin.LazyKt;

import kotlin.Lazy;

/**
 * Each field wraps one ItemFactory text supplier through LazyKt.lazy. Field letters do not
 * follow the supplier numbers in order.
 */
public final class ResourceKeys
{
    public static final Lazy lazyD = LazyKt.lazy( ItemFactory.textSupplier1 );
    public static final Lazy lazyR = LazyKt.lazy( ItemFactory.textSupplier15 );
    public static final Lazy lazyT = LazyKt.lazy( ItemFactory.textSupplier17 );
    public static final Lazy lazyS = LazyKt.lazy( ItemFactory.textSupplier16 );
    public static final Lazy lazyK = LazyKt.lazy( ItemFactory.textSupplier8 );
    public static final Lazy lazyU = LazyKt.lazy( ItemFactory.textSupplier18 );
    public static final Lazy lazyO = LazyKt.lazy( ItemFactory.textSupplier12 );
    public static final Lazy lazyG = LazyKt.lazy( ItemFactory.textSupplier4 );
    public static final Lazy lazyQ = LazyKt.lazy( ItemFactory.textSupplier14 );
    public static final Lazy lazyH = LazyKt.lazy( ItemFactory.textSupplier5 );
    public static final Lazy lazyL = LazyKt.lazy( ItemFactory.textSupplier9 );
    public static final Lazy lazyM = LazyKt.lazy( ItemFactory.textSupplier10 );
    public static final Lazy lazyN = LazyKt.lazy( ItemFactory.textSupplier11 );
    public static final Lazy lazyP = LazyKt.lazy( ItemFactory.textSupplier13 );
    /**
     * Returns the lazyU value (textSupplier18). The cast throws if that value is not a String.
     */
    public static final String getCachedString() {
        return (String) lazyU.getValue();
    }

    public static final Lazy lazyJ = LazyKt.lazy( ItemFactory.textSupplier7 );
    public static final Lazy lazyI = LazyKt.lazy( ItemFactory.textSupplier6 );
    public static final Lazy lazyF = LazyKt.lazy( ItemFactory.textSupplier3 );
    public static final Lazy lazyE = LazyKt.lazy( ItemFactory.textSupplier2 );

    /**
     * The key the YouTube Data API requests carry; a value of the remote configuration, read with
     * the class. Read through value or as text.
     */
    public static final Lazy apiKey = LazyKt.lazyOf(
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString( "apiKey" ) );
    /** Address the typed text is appended to, to fetch the video search suggestions; a value of the remote configuration. */
    public static final String yScheme =
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString( "yScheme" );
    /** Address the typed text is appended to, to fetch the artist suggestions; a value of the remote configuration. */
    public static final String suggestionsUrl =
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString( "suggestionsUrl" );

    /** The key the station search addresses carry; a value of the remote configuration. */
    public static final String searchKey =
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString( "searchKey" );

    /** Address a video id is appended to, to look up the video's author; a value of the remote configuration. */
    public static final Lazy<String> authorLookupUrl = LazyKt.lazy( () ->
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString( "authorLookupUrl" ) );
    /** Address a video id is appended to, to fetch the video's details; a value of the remote configuration. */
    public static final Lazy<String> videoInfoUrl = LazyKt.lazy( () ->
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString( "videoInfoUrl" ) );
    /** Path part the item addresses of kinds 16 and 17 end with; a value of the remote configuration. */
    public static final String resourceKeyUnique =
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString( "resourceKeyUnique" );
    /** Address the cached search pages are read from; the search term is appended. A value of the remote configuration. */
    public static final String searchBaseUrl =
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString( "searchBaseUrl" );

    // Markers the feed and search page parsers look for; values of the remote configuration.
    /** Marker that opens one video result of a search page; its title follows. */
    public static final Lazy<String> resultMarker = LazyKt.lazy( () ->
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString( "resultMarker" ) );
    /** Marker the duration text of a video result of a search page follows. */
    public static final Lazy<String> durationMarker = LazyKt.lazy( () ->
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString( "durationMarker" ) );
    /** Marker that opens one playlist result of a search page. */
    public static final Lazy<String> playlistItemStart = LazyKt.lazy( () ->
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString( "playlistItemStart" ) );
    /** Key the item count of a playlist result follows. */
    public static final Lazy<String> playlistDurationKey = LazyKt.lazy( () ->
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString( "playlistDurationKey" ) );
    /** Key the title of a playlist result follows. */
    public static final Lazy<String> playlistTitleKey = LazyKt.lazy( () ->
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString( "playlistTitleKey" ) );
    /** Marker that opens one video entry of a feed page; the video id follows it. */
    public static final Lazy<String> videoItemStart = LazyKt.lazy( () ->
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString( "videoItemStart" ) );
    /** Block of a feed entry that holds its link and title. */
    public static final Lazy<String> videoLinkBlock = LazyKt.lazy( () ->
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString( "videoLinkBlock" ) );
    /** Key the duration of a feed entry follows. */
    public static final Lazy<String> videoDurationKey = LazyKt.lazy( () ->
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString( "videoDurationKey" ) );
    /** Key the publish time of a feed entry follows. */
    public static final Lazy<String> videoMetaKey = LazyKt.lazy( () ->
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString( "videoMetaKey" ) );
    /** Address template (a %d, then the video id) of a video's details; a value of the remote configuration. */
    public static final Lazy<String> detailsUrlTemplate = LazyKt.lazy( () ->
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString( "detailsUrlTemplate" ) );
    /** Text between the two halves of a stored search address; a value of the remote configuration. */
    public static final Lazy<String> searchSeparator = LazyKt.lazy( () ->
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString( "searchSeparator" ) );
}
