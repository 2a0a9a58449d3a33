package com.at.components.options

/**
 * The app's settings and saved playback state, kept in static fields.
 *
 * OptionsPersister writes every declared field to atplayer.properties in the files dir, and
 * BaseApplication reads the file back into the fields by reflection when the app starts. Only
 * String, Boolean, Int, Float and Long fields survive that round trip, so every setting here has
 * one of those types. A null String is not written, so it comes back as its default.
 */
object Options {

    // <editor-fold defaultstate="collapsed" desc="Playback">

    /** Index of the current track in PlaybackController.playlist; -1 means no current track. */
    @JvmField var playlistPosition = 0

    /** Position inside the current track, in ms. */
    @JvmField var positionMs = 0L

    /** Database id of the playlist being played; -1 when it is not a stored playlist. */
    @JvmField var playlistId = -1L

    @JvmField var shuffle = false

    /** 0 repeat off, 1 repeats the list, 2 repeats the current track. */
    @JvmField var repeat = 0

    /** Loads more tracks of the same artist when playback nears the end of the list. */
    @JvmField var autoPlay = false

    /** Playback speed factor, 1 being normal speed. */
    @JvmField var playbackSpeed = 1f

    /** Inserts a favorite after every this many tracks when shuffling; 0 turns it off. */
    @JvmField var shuffleFavoritesInterval = 0

    /** Default of the sleep timer dial, in minutes. */
    @JvmField var sleepTime = 0

    /** Holds 326907429 when the sleep time was adjusted, see SecureUtils.isSleepTimeAdjusted. */
    @JvmField var sleepTimeAdditional = 0

    /** Streams only over Wi-Fi. */
    @JvmField var wifiOnly = false

    /** Sends scrobble broadcasts for the playing track. */
    @JvmField var scrobbling = false

    /** Resumes playback when a headset is plugged in. */
    @JvmField var headsetPlugProcess = true

    /** Asks the web player for 1080p instead of the small quality. */
    @JvmField var videoQualityHd = false

    /** The queue is shown in the player. */
    @JvmField var queue = false

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Player window">

    /** Plays video in picture-in-picture instead of the floating window. */
    @JvmField var pip = false

    /** Floating player size: 0 small, 1 medium, 2 large, 3 fit width. */
    @JvmField var size = 0

    /** Last position of the floating player window. */
    @JvmField var x = 0
    @JvmField var y = 0

    /** Shows the pocket screen overlay when the screen turns on during playback. */
    @JvmField var pocketScreen = false

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Lyrics">

    /** Lyrics are shown in the player. */
    @JvmField var lyrics = false

    /** Scrolls the lyrics along with playback. */
    @JvmField var lyricsAutoScroll = true

    /** Language code chosen for translated lyrics. */
    @JvmField var languageCodeLyrics = ""

    /** The lyrics import explanation is still to be shown once. */
    @JvmField var importLyricsExplanation = true

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Equalizer and effects">

    @JvmField var eqEnabled = false

    /** Selected equalizer preset; -1 or the index after the built-in ones selects the custom levels. */
    @JvmField var eqPresetIndex = 0

    /** Custom band levels, comma separated; blank means the default levels. */
    @JvmField var eqBandLevelsCustom = ""

    /** Bass boost strength, 0 (off) to 1000. */
    @JvmField var bassBoostStrength = 0

    /** Virtualizer strength, 0 (off) to 1000. */
    @JvmField var virtualizerStrength = 0

    /** Index of the reverb preset, 0 being none. */
    @JvmField var reverbPreset = 0

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Appearance and language">

    /** Light theme instead of dark. */
    @JvmField var light = false

    /** Selected theme, one of the ThemeConstants values. */
    @JvmField var theme = 0

    /** Path or URL of the custom theme image; empty when none. */
    @JvmField var customTheme = ""

    /** Transparency of the custom theme image, in percent. */
    @JvmField var customThemeTransparency = 0

    /** Blur radius of the custom theme image; 0 means no blur. */
    @JvmField var customThemeBlur = 0

    /** App language code, e.g. "fr" or "pt-rBR"; blank follows the system. */
    @JvmField var locale = ""

    /** Country code chosen for charts and the home feed; blank follows the device. */
    @JvmField var countryCode = ""

    /** Ids of the selected genres, each followed by a comma. */
    @JvmField var genres = ""

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Library and playlists">

    /** New tracks go to the top of a playlist instead of the bottom. */
    @JvmField var addToTop = false

    /** Playlist that tracks were last added to, offered as "add to" in the menus. */
    @JvmField var lastModifiedPlaylistId = -1L
    @JvmField var lastModifiedPlaylistName = ""

    /** Selected tab of the local library. */
    @JvmField var localPageIndex = 0

    /** Sort order of local tracks: 1 or 3 A to Z, 2 or 4 Z to A, 7 newest, 8 oldest. */
    @JvmField var localTracksOrder = 0

    /** Base folder of the folder tree; the default is FolderListFragment.HOME_FOLDER. */
    @JvmField var mediaFolder = "ATPLAYER.STORAGE.ROOT.HOME"

    /** Current, home and root paths of the folder browser. */
    @JvmField var folder = ""
    @JvmField var folderHome = ""
    @JvmField var folderRoot = ""

    /** Current path of the Dropbox browser. */
    @JvmField var folderDropbox = ""

    /** Encoded Dropbox credentials; empty when not signed in. */
    @JvmField var dropbox = ""

    /** Watch history, and its in-memory copy. */
    @JvmField var watchHistory = ""
    @JvmField var watchHistoryCache: String? = null

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Chat">

    /** Chat messages left for today. */
    @JvmField var availableChat = 0L

    /** Time of the last daily refill of availableChat, in ms. */
    @JvmField var lastChatAttemptTime = 0L

    /** Reads chat answers aloud. */
    @JvmField var tts = false

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Prompts">

    @JvmField var noRatePrompt = false

    /** Rate prompt counter; each dismissal resets it and multiplies the factor by 4. */
    @JvmField var executionCount = 0
    @JvmField var executionCountFactor = 1

    @JvmField var notificationsRationaleAsked = false
    @JvmField var recordAudioRationaleAsked = false
    @JvmField var storageAccessRationaleAsked = false
    @JvmField var systemWebViewMissingDoNotAskAgain = false

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="App state">

    /** Random id of this installation, made on first use. */
    @JvmField var id = ""

    /** Time the app was last used, in ms; BootReceiver reminds after 7 idle days. */
    @JvmField var lastUsing = 0L

    /** Remote configuration text and the time it was loaded, in ms. */
    @JvmField var data = ""
    @JvmField var dataLoaded = 0L

    // </editor-fold>
}
