/*
 * Shows one playlist as a scrolling list and loads its pages, mixing track rows with a
 * search-controls row, a cover header, native ad rows, an optional nested chart row and a trailing
 * progress row. setPlaylistData flattens the playlist into `items`, a list of view-type entries,
 * and getItemCount and getItemViewType read only that list, so it must be rebuilt before any
 * notify call. onBindViewHolder maps row positions back to track indices and fills each holder
 * from `playlist`, the adapter's flags and the shared ad pools. loadPageData fetches the next page
 * into a copy of the playlist, choosing the request from the flags, `pageType` and
 * `playlist.type`. loadPlaylist and loadPlaylistTracks then store and merge that page and check
 * whether an import found nothing.
 */
package app.search

import app.media3.setVisibilityForAll
import android.content.Context
import android.graphics.PorterDuff
import android.os.Handler
import android.os.Looper
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import com.bumptech.glide.Glide
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import app.util.AppHelpers as Helpers
import app.actions.DatabaseReadAction
import app.actions.DbExecutors
import app.actions.TransactionBlock
import okhttp3.Request
import okhttp3.Response
import java.io.InputStream
import java.io.Serializable
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.playlist.PlaylistChangeListener
import app.playlist.StationCollector
import app.playlist.Playlist
import kotlinx.coroutines.coroutineScope
import app.track.TrackListLoader
import app.track.Track
import app.playlist2.DragTouchListener
import app.feed2.PlaylistParser2
import app.feed2.PlaylistParsers
import app.playlist.PlaylistHelper
import app.themes.ServiceLocator
import player.ui.DelayedAction
import app.charts.ChartAdapter
import app.audio.util.Images
import app.actions2.CrashReporter
import app.core.AppContext
import purchase.billing.Premium
import app.media3.ContextChecks
import app.media3.Endpoints
import app.media3.Formatter
import app.media3.Text
import app.media3.TimeFormat
import app.media3.AppConfig
import app.media3.Urls
import app.ui.ViewUtils
import app.actions2.DefaultArt
import app.actions2.Analytics
import app.actions2.ActionClickListener
import app.actions2.Player
import app.ads.MediaHierarchyListener
import app.ads.VideoCallbacks
import app.ui.Views
import app.alerts.DialogHelper
import app.search2.SearchController
import app.search2.YoutubeSearchSuggestions
import app.alerts.QueueEntry

/**
 * The fragment supplies the lifecycle scopes for background loads, the Glide request owner for
 * every image, and the attachment checks made before images are loaded.
 */
class TrackListAdapter(val fragment: Fragment) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The flat row model: entry 0 is the search-controls row (type 0), entry 1 the header (type
     * 6), then track rows (type 1) with ad rows (type 3) and, on page type 19, two feed rows
     * (types 4 and 5) mixed in, and last the progress row (type 2).
     */
    val items = ArrayList<QueueEntry>()
    /**
     * Pool of Google native ads handed out to ad rows in onBindViewHolder, rotated by
     * adRotationIndex.
     */
    val nativeAds = ArrayList<NativeAd>()
    val secondaryAds = ArrayList<Any>()
    /**
     * Pool of MAX native ad views handed out to ad rows alongside nativeAds; a view moved into a
     * row is first detached from its previous parent.
     */
    val maxAdViews = ArrayList<MaxNativeAdView>()
    /**
     * Row position to the ad object bound there, so a row that is bound again shows the same ad
     * instead of taking a new one from the pools.
     */
    val adSlots = HashMap<Int, Any>()
    /**
     * Chart sections for the nested row of type 5; while empty, binding that row starts
     * ChartSectionsLoader to fetch them.
     */
    var sections: List<Any?> = emptyList()

    /**
     * Main-thread handler used for the adapter refresh task and for the 4-second delayed
     * visibility runnables of ad rows.
     */
    var handler = Handler(Looper.getMainLooper())
    /**
     * Counts ad slots handed out so far; the next ad is picked as pool[adRotationIndex % pool
     * size], for example the 5th slot over 3 ads takes pool[4 % 3] = pool[1].
     */
    var adRotationIndex = 0
    var scrolledToEnd = false
    /**
     * Together with showHeader it picks how the search-controls row is bound, and it also allows
     * ad rows on any page type.
     */
    var isOffline = false
    /**
     * Marks a list loaded in pages of 100: hasMoreTracks and loadPageData then judge the end of
     * the list by the track count instead of the continuation token.
     */
    var isPaginated = false
    /**
     * Set on a search result page (BrowseSearchCoroutine); unlike isPaginated it does not make the
     * page load the radio directory's pages of 100.
     */
    var isPagedResult = false
    /**
     * Makes loadPageData take the paged station-search branch, as isPaginated does.
     */
    var usesPageLimit = false
    /**
     * While set, the header row is hidden instead of showing cover art and the track count.
     */
    var isBusy = false
    var isImport = false
    var searchActive = false
    /**
     * Consumed by restartPlayback: when set, the next call plays the playlist from its start and
     * clears it.
     */
    var autoPlay = false
    /**
     * Read by restartPlayback to schedule an extra delayed action 500 ms after playback starts.
     */
    var shouldPost = false
    /**
     * When set, setPlaylistData inserts no ad rows at all.
     */
    var isNotified = false
    var isLinking = false
    /**
     * Views around the list that setAdsVisible shows or hides together; either may be null.
     */
    var topView: View? = null
    var bottomView: View? = null

    /**
     * Whether the bottom row's progress indicator is visible; set through setHeaderVisible.
     */
    var isProgressVisible = false
    var showHeader = true
    /**
     * When set, searchKeyword strips the keyword, the filter chips are made inactive, and every
     * loaded track is cleaned after parsing.
     */
    var hideAds = false
    /**
     * Shows the drag handle on each track row; the handle of the row that is playing is hidden
     * while playback runs.
     */
    var dragEnabled = false
    var isLoadingMore = false
    /**
     * The filter chip marked by showFragment; searchKeyword, openYoutubeSearchWeb and
     * openSearchDialog each return early when the chip they would select is already this one.
     */
    var selectedChip = 0
    /**
     * Makes loadPageData fetch a keyword search and parse it with parseFeedEntries; it returns
     * early on a blank keyword.
     */
    var isKeywordSearch = false
    /**
     * Makes loadPageData fetch by providerId and parse with parsePlaylistPage; it can be switched
     * on there when the last search text is a podcast id.
     */
    var isPlaylistSearch = false
    var isPaused = false
    var isRefreshing = false
    var isPinned = false
    var isExpanded = false

    val skipLoader = true

    /**
     * Selects per-page behaviour: 19 adds feed rows and an earlier ad, 17 takes its own
     * playlist-fetch branch, 8 shows a duration and time label on each row, 7 makes
     * isRadioPlaylist true, and -1 (the default) is among the types that get ad rows.
     */
    var pageType = -1

    /** Set when this list is the local library's: true for its songs, false for its videos. */
    var localTracks: Boolean? = null

    /**
     * When set, loadPageData hands the playlist and a fresh copy to this listener and returns that
     * copy without any network request.
     */
    var loadStrategy: PlaylistChangeListener? = null
    var playingTrack: Track? = null
    /**
     * The playlist currently shown; setPlaylistData replaces it and every row index refers to its
     * tracks.
     */
    var playlist = Playlist()
    var pageLoader: StationCollector? = null
    /**
     * Cancelled by setAdsVisible(false).
     */
    var loadJob: Job? = null

    /** Set while the fragment's view is torn down; cleared when the view is created again. */
    var resultsLoaded = false
    var scrollEnabled = false
    var snapEnabled = false
    /** Loads the list when its view is created even when the playlist already has tracks. */
    var showProgress = false
    var sourceLoaded = false
    var keepQueue = false
    var dontRecurse = false
    var flag = false
    var endless = false
    var forceRefresh = false
    var showPlaylist = false
    var isDirty = false
    var isFeed = false
    var isDailyFeed = false
    var isNewMusicFeed = false
    var isBrowseResult = false
    var isCollection = false
    var autoPlayEnabled = true
    var repeatEnabled = false
    /** Set by the first add-similar tap, so later taps on this list do nothing. */
    var recommendationsRequested = false
    var replace = false
    var resetPosition = false
    /** Set while the playlist has just been re-sorted; the playback position follows it once. */
    var sorted = false

    /**
     * True only when the list is offline, its header is shown and ads are not hidden.
     */
    val canLoadMore: Boolean
        get() = isOffline && showHeader && !hideAds

    /**
     * Posts the adapter refresh to the main thread and starts SyncPlaylistCoroutine on the IO
     * dispatcher; the two run independently, so neither waits for the other.
     */
    fun runAdapterRefresh() {
        handler.post(AdapterRefreshTask(this, 0))
        fragment.lifecycleScope.launch(Dispatchers.IO, block = SyncPlaylistCoroutine(this))
    }

    /**
     * Stores the page unless it is both empty and unsaved (no tracks and id -1), hands it to
     * PlaylistHelper.updatePlaylist with the shown playlist, then checks the import result.
     */
    suspend fun loadPlaylist(context: Context, source: Playlist) {
        if (!source.hasNoTracks() || source.id != -1L) {
            withContext(DbExecutors.executor) {
                TransactionBlock(context, SaveSearchToDbCoroutine(this@TrackListAdapter, source, context))
            }
        }
        // Runs after the database transaction has finished, because withContext suspends until its
        // block completes.
        PlaylistHelper.updatePlaylist(source, playlist)
        importPlaylistIfNeeded(source)
    }

    /**
     * A further page of the list (ContinuationLoader): the page is stored with the playlist as
     * loadPlaylist stores one, and its tracks not shown yet go after those shown.
     */
    suspend fun loadPlaylistTracks(context: Context, page: Playlist) {
        if (!page.hasNoTracks() || page.id != -1L) {
            withContext(DbExecutors.executor) {
                TransactionBlock(context, SaveSearchToDbCoroutine(this@TrackListAdapter, page, context))
            }
        }
        // Keeps the shown order and appends only page tracks whose urlId is not already shown:
        // shown [A, B] and page [B, C] give [A, B, C]. Repeats inside the page itself are both
        // kept, and each page track is checked against every shown track.
        val shown = playlist.tracks
        page.tracks = ArrayList(shown + page.tracks.filter { track -> shown.none { it.urlId == track.urlId } })
        PlaylistHelper.updatePlaylist(page, playlist)
        importPlaylistIfNeeded(page)
    }

    suspend fun refreshAsync() {
        // The whole refresh runs off the main thread; only the adapter refresh and the playback
        // restart switch back to Main.
        withContext(Dispatchers.IO) {
            // With no context, nothing is read, but the adapter refresh and playback restart below
            // still run with the current playlist.
            fragment.context?.let { context ->
                val songs = localTracks
                // The library's own list reads its files anew, in the order picked with its sort.
                if (songs != null) playlist.tracks = coroutineScope {
                    TrackListLoader(Options.localTracksOrder, context, Playlist(), songs).invoke(this).tracks
                }
                else withContext(DbExecutors.executor) { DatabaseReadAction(context) { SortOrderJob(this@TrackListAdapter).run(it) } }
            }
            withContext(Dispatchers.Main) { refreshAdapter(playlist, this@TrackListAdapter) }
            // As after a server load (ShowNotFoundCoroutine), a page opened to play ("Play all")
            // starts playing once its stored tracks are read; restartPlayback does nothing otherwise.
            withContext(Dispatchers.Main) { restartPlayback(this@TrackListAdapter) }
        }
    }

    /**
     * Starts a new keyword search on the activity's scope, so the load is tied to the activity
     * rather than to this fragment; it returns when the keyword is blank, the chip is already
     * selected, or the activity is gone or finishing.
     */
    fun searchKeyword(chip: Int, mode: Int) {
        if (playlist.keyword.isBlank() || selectedChip == chip) return
        if (hideAds) {
            stripMusicSuffix()
        }
        // Read after stripMusicSuffix, so with hideAds a keyword "Jazz+Music" is searched as
        // "Jazz".
        val query = playlist.keyword
        val activity = BaseApplication.mainActivity ?: return
        if (activity.isDestroyed || activity.isFinishing) return
        activity.lifecycleScope.launch(
            Dispatchers.IO,
            block = LoadPlaylistCoroutine(activity, query, mode, true, false)
        )
    }

    /**
     * Opens the web search page for the keyword, with the encoded keyword appended to
     * Urls.webSearchUrl; nothing happens on a blank keyword or when chip 2 is selected.
     */
    fun openYoutubeSearchWeb() {
        if (playlist.keyword.isBlank() || 2 == selectedChip) return
        val query = playlist.keyword
        val baseUrl = Urls.webSearchUrl
        DialogHelper.showWebPage(
            BaseApplication.mainActivity,
            baseUrl + Text.encode(query),
            true,
            domStorage = true
        )
    }

    /**
     * Runs the suggestions search for the keyword unless it is blank or chip 0 is selected.
     */
    fun openSearchDialog() {
        if (playlist.keyword.isBlank() || 0 == selectedChip) return
        SearchController.search(YoutubeSearchSuggestions(), playlist.keyword)
    }

    /**
     * Returns unless the fragment is attached; the refresh then runs in the view lifecycle scope,
     * so it is cancelled when the view is destroyed.
     */
    fun loadSearchResults() {
        val owner = fragment
        if (!ContextChecks.isAttached(owner)) return
        owner.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { refreshAsync() }
    }

    /**
     * Returns the track at a playlist index, or a new empty Track for any index outside the list,
     * for example -1 or the list's size.
     */
    fun trackAt(index: Int): Track {
        val list = playlist.tracks
        return if (index >= 0 && index <= list.lastIndex) list[index] as Track else Track()
    }

    /**
     * Copies the first track's cover art into the playlist's cover art when the list has tracks
     * and that art is not empty; otherwise the playlist is left unchanged.
     */
    fun isEmptyPlaylist() {
        if (playlist.hasTracks()) {
            val name = (playlist.tracks[0] as Track).coverArt
            if (name.isNotEmpty()) {
                playlist.coverArt = name
            }
        }
    }

    /**
     * Removes every "+" and every case-sensitive "Music" from the keyword: "Rock+Music" becomes
     * "Rock", while "music" in lower case is kept.
     */
    fun stripMusicSuffix() {
        val playlistExt = playlist
        playlistExt.keyword = playlistExt.keyword.replace("+", "").replace("Music", "")
    }

    /**
     * Removes one track and rebuilds the rows with a full refresh. The same tracks list is cleared
     * and refilled, so any holder of that list sees the change; an index outside the list makes
     * removeAt throw.
     */
    fun removeTrackAt(index: Int) {
        if (playlist.hasTracks()) {
            val newList = ArrayList(playlist.tracks).apply { removeAt(index) }
            val tracks = playlist.tracks
            tracks.clear()
            tracks.addAll(newList)
            setPlaylistData(playlist)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Each row's type comes from its QueueEntry, so positions and types stay in step only
        // while `items` is unchanged between notify calls.
        return items[position].viewType
    }

    /**
     * For paged lists the count decides: 0 tracks gives false, 200 gives false, 137 gives true.
     * Other lists give true only when the continuation is "end". loadPageData returns without
     * fetching when this is true for a playlist search.
     */
    fun hasMoreTracks(): Boolean {
        if (isPaginated) {
            val size = playlist.tracks.size
            return size > 0 && size % 100 != 0
        }
        return playlist.continuation == "end"
    }

    /**
     * Rebuilds the row list from the playlist; callers must notify the adapter afterwards.
     */
    fun setPlaylistData(data: Playlist) {
        playlist = data
        items.clear()
        items.add(QueueEntry(0))
        items.add(QueueEntry(6))
        // Index of the first ad slot: before track 1 on page type 19, before track 2 elsewhere.
        val delayCount = if (pageType == 19) 1 else 2
        if (playlist.tracks.isNotEmpty()) {
            val n = playlist.tracks.size
            for (j in 0 until n) {
                // On page type 19 the two feed rows go just before track 2, and with a first ad
                // slot of 1 no ad lands there: 3 tracks give types 0, 6, 1, 3, 1, 4, 5, 1, 2.
                if (pageType == 19 && j == 2) {
                    items.add(QueueEntry(4))
                    items.add(QueueEntry(5))
                }
                val divisor = j
                // An ad row goes before track j when j equals the first slot or is a multiple of
                // 14; with 30 tracks on page type -1 that is before tracks 2, 14 and 28.
                if (divisor > 0 && (divisor == delayCount || divisor % 14 == 0)) {
                    val type = pageType
                    val isValid = Premium.isActive()
                    // Ad rows need no active premium, no isNotified, and either offline mode or
                    // one of the listed page types.
                    if (!isValid
                        && !isNotified
                        && (isOffline
                                || type == 8
                                || type == 4
                                || type == 16
                                || type == 17
                                || type == 19
                                || type == 13
                                || type == 12
                                || type == 14
                                || type == -1)
                    ) {
                        items.add(QueueEntry(3))
                    }
                }
                items.add(QueueEntry(1))
            }
        }
        // Every rebuilt list ends with the progress row, so the last position is always that row.
        items.add(QueueEntry(2))
    }

    /**
     * True only for page type 7; it turns on the equalizer base and the add-similar button on
     * track rows.
     */
    fun isRadioPlaylist(): Boolean {
        return pageType == 7
    }

    /**
     * Types 0, 1, 2, 4, 5 and 6 each have their own layout; any other type, which is 3 from
     * setPlaylistData, gets the ad cell.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        when (viewType) {
            4 -> {
                val view = inflater.inflate(R.layout.dl_feeds_header_cell, parent, false)
                return FeedsHeaderViewHolder(this, view)
            }

            1 -> {
                val view = inflater.inflate(R.layout.tracks_recycler_cell, parent, false)
                val holder = TrackViewHolder(view)
                holder.initialized = true
                holder.title = view.findViewById(R.id.pi_title)
                // Title and artist colours follow Options.light, read once when the row is
                // created; a holder created before a theme change keeps the old colours.
                holder.title.setTextColor(if (Options.light) -0x1000000 else -0x1)
                holder.artist = view.findViewById(R.id.pi_artist)
                holder.download = view.findViewById(R.id.pi_download)
                holder.downloadProgress = view.findViewById(R.id.pi_download_progress)
                view.findViewById<View>(R.id.pi_likes_text)
                holder.artist.setTextColor(if (Options.light) -0x9e9e9f else -0x424243)
                holder.date = view.findViewById(R.id.pi_date)
                holder.viewsIcon = view.findViewById(R.id.pi_views_icon)
                holder.viewsAndDate = view.findViewById(R.id.pi_views_and_date)
                holder.lyrics = view.findViewById(R.id.pi_lyrics)
                holder.length = view.findViewById(R.id.pi_length)
                holder.thumbnail = view.findViewById(R.id.pi_thumbnail)
                holder.more = view.findViewById(R.id.pi_more)
                holder.addSimilar = view.findViewById(R.id.pi_add_similar_tracks)
                holder.bookmarkInfo = view.findViewById(R.id.pi_bookmark_Info)
                holder.equalizer = view.findViewById(R.id.pi_equalizer_view)
                holder.equalizerBase = view.findViewById(R.id.pi_equalizer_view_base)
                holder.dragHandle = view.findViewById(R.id.pi_drag_handle)
                // The drag handle starts row drags; its listener gets this adapter and the holder
                // so it can find the row being moved.
                holder.dragHandle.setOnTouchListener(
                    DragTouchListener(
                        1,
                        this,
                        holder
                    )
                )
                // A tap anywhere on the row goes through ClickHandler with this adapter and
                // holder, which reads the holder's trackIndex set during binding.
                view.findViewById<View>(R.id.cr_recycler_item).setOnClickListener(
                    app.alerts.ClickHandler(
                        12,
                        this,
                        holder
                    )
                )
                return holder
            }

            2 -> {
                val view = inflater.inflate(R.layout.bottom_progress_cell, parent, false)
                val holder = ProgressViewHolder(view)
                holder.initialized = true
                holder.progress = view.findViewById(R.id.prr_progress)
                return holder
            }

            5 -> {
                val view = inflater.inflate(R.layout.recycler_cell, parent, false)
                return PlaylistViewHolder(view)
            }

            6 -> {
                val view = inflater.inflate(R.layout.header_cell, parent, false)
                val holder = ItemViewHolder(view)
                holder.initialized = true
                holder.coverArt = view.findViewById(R.id.hc_coverart)
                holder.numTracks = view.findViewById(R.id.hc_num_tracks)
                holder.coverArtBase = view.findViewById(R.id.hc_cover_art_base)
                holder.adBase = view.findViewById(R.id.hc_ad_base)
                holder.menu = this
                // The play-all, shuffle and sort buttons share one ClickHandler class and differ
                // only by the index passed.
                view.findViewById<View>(R.id.hc_play_all).setOnClickListener(ClickHandler(this, 0))
                view.findViewById<View>(R.id.hc_shuffle)
                    .setOnClickListener(ClickHandler(this, 1))
                view.findViewById<View>(R.id.hc_sort).setOnClickListener(ClickHandler(this, 2))
                if (!isBusy && !skipLoader) {
                    BaseApplication.mainActivity?.let {
                        it.lifecycleScope.launch(Dispatchers.Main) { OwnerContinuation(holder).invoke() }
                    }
                }
                return holder
            }

            0 -> {
                val view = inflater.inflate(R.layout.search_controls_cell, parent, false)
                val holder = SearchControlsViewHolder(view)
                holder.initialized = true
                holder.youtube = view.findViewById(R.id.sc_youtube)
                // These are starting visibilities; binding later changes visibility only for the
                // no-results views and inactive chips.
                Views.setShown(holder.youtube, false)
                holder.youtubeWeb = view.findViewById(R.id.sc_yt_web)
                Views.setShown(holder.youtubeWeb, true)
                holder.youtubePlaylistsWeb = view.findViewById(R.id.sc_yt_playlists_web)
                Views.setShown(holder.youtubePlaylistsWeb, true)
                holder.download = view.findViewById(R.id.sc_download)
                holder.mySongs = view.findViewById(R.id.sc_my_songs)
                holder.playlists = view.findViewById(R.id.sc_playlists)
                Views.setShown(holder.playlists, false)
                holder.albums = view.findViewById(R.id.sc_albums)
                Views.setShown(holder.albums, false)
                holder.radio = view.findViewById(R.id.sc_radio)
                holder.playingNow = view.findViewById(R.id.sc_playing_now)
                holder.podcasts = view.findViewById(R.id.sc_podcasts)
                holder.youtubeBranding = view.findViewById(R.id.sc_youtube_branding)
                holder.noResults = view.findViewById(R.id.sc_no_results)
                holder.mascot = view.findViewById(R.id.sc_mascot)
                holder.noResultsDetails = view.findViewById(R.id.sc_no_results_details)
                // Gives the radio, playing-now, download and podcasts chips their shared chip
                // style.
                ViewUtils.styleChips(arrayOf<View>(holder.radio, holder.playingNow, holder.download, holder.podcasts))
                return holder
            }

            else -> {
                val view = inflater.inflate(R.layout.ad_feed_cell, parent, false)
                // The ad cell holds three alternatives, a Google ad container, a MAX container and
                // a fallback image view, of which binding shows one.
                val holder = AlbumViewHolder(view)
                holder.initialized = true
                holder.adMobContainer = view.findViewById(R.id.am_view)
                holder.maxContainer = view.findViewById(R.id.mx_view)
                holder.fallbackView = view.findViewById(R.id.nf_view)
                holder.subscribe = view.findViewById(R.id.nf_subscribe)
                holder.fallbackImage = view.findViewById(R.id.nf_image)
                return holder
            }
        }
    }

    /**
     * Dispatches on the holder class rather than on the view type, so a type 4 row, whose holder
     * matches no branch here, is left as created.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TrackViewHolder -> {
                val track = holder
                // Shared with the click listeners below, which read the resolved track index.
                val index = Ref.IntRef()
                index.element = position
                // Position 0 is the search-controls row, never a track; for later positions
                // AppContext.toPlaylistIndex turns the row position into a track index using
                // `items`.
                if (position > 0) {
                    index.element = AppContext.toPlaylistIndex(position, items)
                }
                // A row whose index falls outside the tracks is left with whatever it showed
                // before.
                if (position > 0 && index.element < playlist.tracks.size) {
                    track.trackIndex = index.element
                    val item = playlist.tracks[index.element] as Track
                    track.download.visibility = View.INVISIBLE
                    track.date.visibility = View.INVISIBLE
                    track.title.text = item.title
                    track.artist.text = item.artist
                    // A blank duration or the text "-1" hides the length label.
                    if (item.durationText.isBlank() || item.durationText == "-1") {
                        track.length.visibility = View.INVISIBLE
                    } else {
                        track.length.text = item.durationText
                        track.length.visibility = View.VISIBLE
                    }
                    if (item.lyrics.isEmpty()) {
                        track.lyrics.visibility = View.GONE
                    } else {
                        track.lyrics.visibility = View.VISIBLE
                    }
                    // Local files, stations, podcasts and TuneIn entries have no view count or
                    // publish date, and header tracks also hide the artist.
                    if (item.isLocalPath || item.isStation || item.isPodcast || item.isTuneIn) {
                        Views.hide(track.viewsAndDate)
                        Views.hide(track.date)
                        if (item.isHeader()) {
                            Views.hide(track.artist)
                        }
                    } else {
                        val infoText = Formatter.viewsAndDate(item.providerViews, item.published)
                        val views = item.providerViews
                        // With a positive view count the combined views-and-date text and its icon
                        // are shown (0 is View.VISIBLE) and the date label is hidden; otherwise
                        // the same text goes into the date label and the pair is hidden (8 is
                        // View.GONE).
                        if (views > 0L) {
                            track.viewsAndDate.text = infoText
                            track.date.visibility = View.GONE
                            setVisibilityForAll(arrayOf<View>(track.viewsAndDate, track.viewsIcon), 0)
                        } else {
                            track.date.text = infoText
                            track.date.visibility = View.VISIBLE
                            setVisibilityForAll(arrayOf<View>(track.viewsAndDate, track.viewsIcon), 8)
                        }
                        // Live tracks hide the view count and its icon even when they have views.
                        if (item.isLive()) {
                            setVisibilityForAll(arrayOf<View>(track.viewsAndDate, track.viewsIcon), 8)
                        }
                    }
                    if (item.isStation || item.isPodcast || item.isTuneIn) {
                        Views.hide(track.length)
                    }
                    if (item.isOnline() || item.isRemote() || item.isPodcast) {
                        val activity = BaseApplication.mainActivity
                        // For online, remote and podcast tracks the artist line shows the track's
                        // source label instead, or nothing when no main activity exists.
                        track.artist.text = if (activity != null) item.getSourceLabel(activity) else null
                        if (item.isDownloadable()) {
                            track.date.visibility = View.INVISIBLE
                        } else {
                            track.date.visibility = View.INVISIBLE
                        }
                        if (item.urlId.startsWith("JAR_", false)) {
                            track.artist.visibility = View.VISIBLE
                        }
                        // The listener set here stays for the downloaded and state-3 cases; only
                        // the last branch replaces it with its own.
                        if (item.isOnline() || item.isDownloadable() || item.isPodcast) {
                            track.download.setOnClickListener(ActionClickListener(16))
                            if (item.isDownloaded()) {
                                track.download.setImageResource(R.drawable.ic_done_black_20dp)
                                track.download.visibility = View.VISIBLE
                                track.downloadProgress.visibility = View.INVISIBLE
                            } else if (item.downloadState == 3) {
                                track.download.visibility = View.INVISIBLE
                                track.downloadProgress.visibility = View.VISIBLE
                            } else {
                                track.download.visibility = View.VISIBLE
                                track.downloadProgress.visibility = View.INVISIBLE
                                track.download.setImageResource(R.drawable.ic_file_download_20)
                                track.download.setOnClickListener(
                                    com.applovin.impl.adview.activity.b.m_2(
                                        3,
                                        item,
                                        track,
                                        this
                                    )
                                )
                            }
                        }
                    }
                    val imageUrl = item.displayCoverArt
                    // Images load only while the fragment is attached and the main activity is
                    // alive; otherwise the thumbnail keeps its previous image.
                    if (ContextChecks.isAttached(fragment)) {
                        val activity = BaseApplication.mainActivity
                        if (activity != null && ContextChecks.isAlive(activity)) {
                            // Images.resolve picks the load source from the track's urlId and
                            // cover URL; the Glide request is owned by the fragment, so it stops
                            // with the fragment's lifecycle.
                            val src: Serializable = Images.resolve(activity, item.urlId, imageUrl)
                            Glide.with(fragment).load(src).dontAnimate().centerCrop().placeholder(R.drawable.art1).into(track.thumbnail)
                        }
                    }
                    if (isRadioPlaylist()) {
                        track.equalizerBase.visibility = View.VISIBLE
                    } else {
                        track.equalizerBase.visibility = View.INVISIBLE
                    }
                    if (dragEnabled) {
                        track.dragHandle.visibility = View.VISIBLE
                    } else {
                        track.dragHandle.visibility = View.INVISIBLE
                    }
                    if (isRadioPlaylist()) {
                        val activity = BaseApplication.mainActivity
                        val v = track.addSimilar
                        if (activity != null) {
                            // An accent colour of -1 is replaced by a fixed default before the
                            // button is tinted, and the replacement is stored on the activity.
                            if (activity.accentColor == -1) {
                                activity.accentColor = -6381922
                            }
                            val color = activity.accentColor
                            v.background?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                        }
                        v.visibility = View.VISIBLE
                        if (item.isHeader()) {
                            v.visibility = View.GONE
                        }
                        track.date.visibility = View.INVISIBLE
                        // The listener keeps the IntRef, created anew on each bind, so a tap uses
                        // the index resolved by this bind.
                        v.setOnClickListener(app.alerts.ClickHandler(13, this, index))
                    } else if (pageType == 8) {
                        // Page type 8 rows show "duration / time", the time being the track's
                        // createdDate formatted in the device's 12- or 24-hour style.
                        val durationLabel = TimeFormat.formatDuration(TimeFormat.parseDuration(item.durationText))
                        val endTime = item.createdDate
                        val context = AppContext.appContext
                        val timeText = DateFormat.getTimeFormat(context?.applicationContext).format(endTime)
                        val mixText = String.format("%s / %s", durationLabel, timeText)
                        track.bookmarkInfo.text = mixText
                        track.bookmarkInfo.visibility = View.VISIBLE
                    }
                    // The more button gets this adapter, the index reference and the holder.
                    track.more.setOnClickListener(
                        com.applovin.impl.adview.activity.b.m_2(
                            4,
                            this,
                            index,
                            track
                        )
                    )
                    // Only the row whose urlId matches the current track animates its equalizer
                    // while playing; every other row pauses and hides it.
                    val isPlaying = Player.isPlaying
                    val videoView = track.equalizer
                    if (isPlaying) {
                        if (item.urlId == Player.currentTrack().urlId) {
                            // The playing row's drag handle is hidden so it cannot be dragged
                            // while the equalizer sits there.
                            if (dragEnabled) {
                                track.dragHandle.visibility = View.GONE
                            }
                            videoView.startAnimation()
                            videoView.visibility = View.VISIBLE
                            track.equalizerBase.visibility = View.VISIBLE
                        } else {
                            videoView.pauseAnimation()
                            videoView.visibility = View.GONE
                            track.equalizerBase.visibility = View.GONE
                            if (dragEnabled) {
                                track.dragHandle.visibility = View.VISIBLE
                            }
                        }
                    } else {
                        videoView.visibility = View.GONE
                        if (dragEnabled) {
                            track.dragHandle.visibility = View.VISIBLE
                        }
                    }
                    // Shorts, chapters and clips hide length and views last, overriding what the
                    // steps above set.
                    if (item.isShort() || item.isChapter() || item.isClip()) {
                        track.length.visibility = View.GONE
                        track.viewsAndDate.visibility = View.GONE
                    }
                }
            }
            is AlbumViewHolder -> {
                val album = holder
                // Premium users see no ad in the row, though the row itself stays in the list.
                if (Premium.isActive()) {
                    album.hide()
                } else {
                    var ad: NativeAd? = null
                    var nativeAd: MaxNativeAdView? = null
                    // A position bound before reuses its ad, so scrolling back shows the same ad.
                    if (adSlots.containsKey(position)) {
                        val slot = adSlots[position]
                        if (slot is NativeAd) {
                            ad = slot
                        } else if (slot is MaxNativeAdView) {
                            nativeAd = slot
                        }
                    } else {
                        val adMobAds = nativeAds
                        val maxAds = maxAdViews
                        // With both pools filled, the first ad bound to no slot wins, MAX views
                        // before Google ads; when all are taken it rotates over the joined list,
                        // so with 2 MAX views, 1 Google ad and an index of 4 it takes the second
                        // MAX view.
                        if (adMobAds.size > 0 && maxAds.size > 0) {
                            val unused = maxAds + adMobAds
                            var current: Any? = null
                            var hasEmptySlot = false
                            for (candidate in unused) {
                                if (!adSlots.containsValue(candidate)) {
                                    current = candidate
                                    hasEmptySlot = true
                                    break
                                }
                            }
                            if (!hasEmptySlot) {
                                current = unused[adRotationIndex % unused.size]
                            }
                            if (current is NativeAd) {
                                ad = current
                            } else if (current is MaxNativeAdView) {
                                nativeAd = current
                            }
                        } else if (adMobAds.size > 0) {
                            ad = adMobAds[adRotationIndex % adMobAds.size]
                        } else if (maxAds.size > 0) {
                            nativeAd = maxAds[adRotationIndex % maxAds.size]
                        }
                        // The index grows for each newly bound slot, even when both pools are
                        // empty and no ad was found.
                        adRotationIndex++
                        if (ad != null) {
                            adSlots[position] = ad
                        } else if (nativeAd != null) {
                            adSlots[position] = nativeAd
                        }
                    }
                    // Without an ad the row keeps its fallback layout and its subscribe button
                    // gets a click listener.
                    if (ad == null && nativeAd == null) {
                        album.subscribe.setOnClickListener(ClickHandler(this, 14))
                    } else {
                        val maxContainer = album.maxContainer
                        val placeholder = album.fallbackView
                        if (ad != null) {
                            val adMobContainer = album.adMobContainer
                            // While a live video plays, the ad is replaced by a random default
                            // image and setAdsVisible(false) hides the top and bottom views and
                            // cancels loadJob.
                            if (Player.isPlaying
                                && Player.currentTrack().isVideo()
                                && Player.currentTrack().isLive()
                            ) {
                                // This branch acts only for holders created by onCreateViewHolder,
                                // which sets initialized.
                                if (album.initialized) {
                                    adMobContainer.visibility = View.GONE
                                    placeholder.visibility = View.VISIBLE
                                    Glide.with(fragment)
                                        .load(DefaultArt.images.random(Random))
                                        .dontAnimate().centerCrop()
                                        .placeholder(R.drawable.art1)
                                        .into(album.fallbackImage)
                                    setAdsVisible(false)
                                }
                            } else {
                                // A visibility runnable runs 4 seconds after the ad is bound; 0
                                // marks the Google container and 1 the MAX one.
                                handler.postDelayed(HolderVisibilityRunnable(album, 0), 4000L)
                                // A new ad view is inflated on each bind; every asset view is
                                // registered on it before setNativeAd, so the ad library can find
                                // them.
                                val adView = LayoutInflater.from(fragment.context)
                                    .inflate(R.layout.admob_feed_ad_cell, null)
                                val googleAdView = adView as NativeAdView
                                googleAdView.mediaView = adView.findViewById(R.id.ad_media)
                                val mediaView = googleAdView.mediaView
                                mediaView?.setOnHierarchyChangeListener(MediaHierarchyListener())
                                googleAdView.headlineView = adView.findViewById(R.id.ad_headline)
                                googleAdView.bodyView = adView.findViewById(R.id.ad_body)
                                googleAdView.callToActionView =
                                    adView.findViewById(R.id.ad_call_to_action)
                                googleAdView.iconView = adView.findViewById(R.id.ad_app_icon)
                                googleAdView.starRatingView = adView.findViewById(R.id.ad_stars)
                                googleAdView.advertiserView =
                                    adView.findViewById(R.id.ad_advertiser)
                                (googleAdView.headlineView as TextView).text = ad.headline
                                val mediaContent = ad.mediaContent
                                if (mediaContent != null) {
                                    googleAdView.mediaView?.setMediaContent(mediaContent)
                                }
                                // Each optional asset is hidden when the ad lacks it; body, call
                                // to action, price, store, rating and advertiser become invisible,
                                // while a missing icon is removed from layout (GONE).
                                if (ad.body == null) {
                                    googleAdView.bodyView?.visibility = View.INVISIBLE
                                } else {
                                    googleAdView.bodyView?.let {
                                        it.visibility = View.VISIBLE
                                        (it as TextView).text = ad.body
                                    }
                                }
                                if (ad.callToAction == null) {
                                    googleAdView.callToActionView?.visibility = View.INVISIBLE
                                } else {
                                    googleAdView.callToActionView?.let {
                                        it.visibility = View.VISIBLE
                                        (it as Button).text = ad.callToAction
                                    }
                                }
                                if (ad.icon == null) {
                                    googleAdView.iconView?.visibility = View.GONE
                                } else {
                                    (googleAdView.iconView as ImageView).setImageDrawable(ad.icon?.drawable)
                                    googleAdView.iconView?.visibility = View.VISIBLE
                                }
                                if (ad.price == null) {
                                    googleAdView.priceView?.visibility = View.INVISIBLE
                                } else {
                                    googleAdView.priceView?.let {
                                        it.visibility = View.VISIBLE
                                        (it as TextView).text = ad.price
                                    }
                                }
                                if (ad.store == null) {
                                    googleAdView.storeView?.visibility = View.INVISIBLE
                                } else {
                                    googleAdView.storeView?.let {
                                        it.visibility = View.VISIBLE
                                        (it as TextView).text = ad.store
                                    }
                                }
                                if (ad.starRating == null) {
                                    googleAdView.starRatingView?.visibility = View.INVISIBLE
                                } else {
                                    (googleAdView.starRatingView as RatingBar).rating =
                                        ad.starRating?.toFloat() ?: 5.0f
                                    googleAdView.starRatingView?.visibility = View.VISIBLE
                                }
                                if (ad.advertiser == null) {
                                    googleAdView.advertiserView?.visibility = View.INVISIBLE
                                } else {
                                    (googleAdView.advertiserView as TextView).text = ad.advertiser
                                    googleAdView.advertiserView?.visibility = View.VISIBLE
                                }
                                // Called after all asset views are set, so the ad is attached to
                                // the filled views.
                                googleAdView.setNativeAd(ad)
                                val videoController = ad.mediaContent?.videoController
                                // Video lifecycle callbacks are attached only when the ad's media
                                // has video content.
                                if (videoController != null && videoController.hasVideoContent()) {
                                    videoController.setVideoLifecycleCallbacks(VideoCallbacks())
                                }
                                // Both containers are cleared because a recycled holder may still
                                // hold the other kind of ad.
                                album.adMobContainer.removeAllViews()
                                album.maxContainer.removeAllViews()
                                adMobContainer.addView(googleAdView)
                                adMobContainer.visibility = View.VISIBLE
                                maxContainer.visibility = View.GONE
                                placeholder.visibility = View.GONE
                            }
                        } else if (nativeAd != null) {
                            if (Player.isPlaying
                                && Player.currentTrack().isVideo()
                                && Player.currentTrack().isLive()
                            ) {
                                if (album.initialized) {
                                    maxContainer.visibility = View.GONE
                                    placeholder.visibility = View.VISIBLE
                                    setAdsVisible(false)
                                }
                            } else {
                                handler.postDelayed(HolderVisibilityRunnable(album, 1), 4000L)
                                album.adMobContainer.removeAllViews()
                                album.maxContainer.removeAllViews()
                                // A view can have only one parent and adding it to a second one
                                // throws, so the MAX view is detached from the row it showed in
                                // before.
                                if (nativeAd.parent != null) {
                                    (nativeAd.parent as RelativeLayout).removeAllViews()
                                }
                                maxContainer.addView(nativeAd)
                                maxContainer.visibility = View.VISIBLE
                                placeholder.visibility = View.GONE
                            }
                        }
                    }
                }
            }
            is ProgressViewHolder -> {
                val progress = holder
                progress.progress.visibility = if (isProgressVisible) View.VISIBLE else View.INVISIBLE
            }
            is ItemViewHolder -> {
                val header = holder
                // The header shows only when the list is not busy and has tracks; otherwise it is
                // hidden, which also covers an empty playlist.
                if (!isBusy && playlist.tracks.isNotEmpty()) {
                    if (ContextChecks.isAttached(fragment)) {
                        val tracks = playlist.tracks
                        if (tracks.lastIndex < 0) return
                        val firstTrack = tracks[0] as Track
                        // The playlist's own cover art comes first; the first track's display art
                        // is used when it is empty.
                        var artUrl = playlist.coverArt
                        if (artUrl.isEmpty()) {
                            artUrl = firstTrack.displayCoverArt
                        }
                        // Swaps the small-thumbnail marker for the large one and asks for width
                        // 500 instead of 300, so "…?width=300" becomes "…?width=500".
                        if (artUrl.contains(Urls.smallThumbMarker(), false)) {
                            artUrl = artUrl.replace(Urls.smallThumbMarker(), Urls.largeThumbMarker(), false)
                        }
                        artUrl = artUrl.replace("width=300", "width=500", false)
                        val context = fragment.context
                        // Without a live context the raw URL goes straight to Glide instead of a
                        // resolved source.
                        val artSource: Serializable = if (context != null && ContextChecks.isAlive(context)) {
                            Images.resolve(
                                context,
                                firstTrack.urlId,
                                artUrl
                            )
                        } else {
                            artUrl
                        }
                        Glide.with(fragment)
                            .load(artSource)
                            .dontAnimate()
                            .centerCrop()
                            .placeholder(R.drawable.art1)
                            .into(header.coverArt)
                        val label = BaseApplication.mainActivity?.getString(R.string.tracks_c_music_songs) ?: ""
                        // The label and count are joined with the default locale, so 12 tracks
                        // give the label followed by ": 12".
                        val countText = String.format(
                            Locale.getDefault(),
                            label + ": %d",
                            playlist.tracks.size
                        )
                        header.numTracks.text = countText
                        Views.setShown(header.coverArtBase, true)
                        Views.setShown(header.adBase, false)
                    }
                } else {
                    holder.hide()
                }
            }
            is PlaylistViewHolder -> {
                val recyclerHolder = holder
                // A horizontal grid with span 3 lays the chart items out in 3 rows that scroll
                // sideways; a new layout manager is set on every bind.
                val manager = GridLayoutManager(fragment.context, 3, RecyclerView.HORIZONTAL, false)
                val recycler = recyclerHolder.recyclerView
                recycler.layoutManager = manager
                val currentSections = sections
                // Sections not loaded yet are fetched on IO by ChartSectionsLoader, which gets
                // this adapter and the holder; once loaded, a ChartAdapter shows them.
                if (currentSections.isEmpty()) {
                    fragment.viewLifecycleOwner.lifecycleScope.launch(
                        Dispatchers.IO,
                        block = ChartSectionsLoader(this, recyclerHolder)
                    )
                } else {
                    recycler.adapter =
                        ChartAdapter(fragment, currentSections, recycler)
                }
            }
            is SearchControlsViewHolder -> {
                // Unless the list is both offline and showing its header, this row only ever shows
                // the no-results message, and only for an active search with no tracks.
                if (!isOffline || !showHeader) {
                    val searchHolder = holder
                    if (playlist.hasNoTracks() && searchActive) {
                        showSearchControlsStatic(searchHolder, true)
                        val controls = arrayOf<View>(
                            searchHolder.youtube, searchHolder.mySongs, searchHolder.download, searchHolder.playlists,
                            searchHolder.albums, searchHolder.radio, searchHolder.playingNow, searchHolder.podcasts
                        )
                        for (control in controls) {
                            control.visibility = View.GONE
                        }
                        // One of two no-results messages is picked at random on each bind.
                        val messageRes = if (Random.nextBoolean()) {
                            R.string.sorry_no_results_try_new_search_yoda
                        } else {
                            R.string.sorry_no_results_try_new_search_matrix
                        }
                        searchHolder.noResultsDetails.setText(messageRes)
                    } else {
                        holder.hide()
                    }
                    return
                }
                // For an active search, the no-results views show only while there are no tracks.
                if (searchActive) {
                    showSearchControlsStatic(holder, playlist.hasNoTracks())
                }
                val filterType = playlist.type
                // The playlist type picks the focused chip and so selectedChip: 101 gives 2, 102
                // gives 3, 120 gives 4, 121 gives 5, 140 gives 1, 141 gives 7, 190 gives 6, and
                // any other type gives 0.
                when (filterType) {
                    101 -> {
                        showFragment(holder.playlists, 2)
                        Views.show(holder.youtubeBranding)
                    }

                    102 -> {
                        showFragment(holder.albums, 3)
                        Views.show(holder.youtubeBranding)
                    }

                    120 -> {
                        showFragment(holder.radio, 4)
                        Views.hide(holder.youtubeBranding)
                    }

                    121 -> {
                        showFragment(holder.playingNow, 5)
                        Views.hide(holder.youtubeBranding)
                    }

                    140 -> {
                        // The download and podcasts chips also get their titles here, and only
                        // while the activity is alive.
                        setChipWithText(1, R.string.download, holder.download)
                        Views.hide(holder.youtubeBranding)
                    }

                    141 -> {
                        setChipWithText(7, R.string.podcasts, holder.podcasts)
                        Views.hide(holder.youtubeBranding)
                    }

                    190 -> {
                        showFragment(holder.mySongs, 6)
                        Views.hide(holder.youtubeBranding)
                    }

                    else -> {
                        // The default chip gets its text here, and the branding link is shown with
                        // it.
                        showFragment(holder.youtube, 0)
                        holder.youtube.setText(R.string.youtube_no_download_c_no_download_at_all)
                        Views.show(holder.youtubeBranding)
                    }
                }
                // With ads hidden, the filter chips are shown inactive; the web search chips are
                // not in this list.
                if (hideAds) {
                    val labels = arrayOf(
                        holder.download,
                        holder.radio,
                        holder.playingNow,
                        holder.albums,
                        holder.mySongs,
                        holder.podcasts
                    )
                    for (label in labels) {
                        if (label != null) {
                            ViewUtils.setActive(
                                label,
                                false
                            )
                        }
                    }
                }
                // Listeners are set again on every bind; the indices 3 to 13 tell ClickHandler
                // which control was tapped.
                holder.youtube.setOnClickListener(ClickHandler(this, 3))
                holder.youtubeWeb.setOnClickListener(ClickHandler(this, 5))
                holder.download.setOnClickListener(ClickHandler(this, 6))
                holder.mySongs.setOnClickListener(ClickHandler(this, 7))
                holder.playlists.setOnClickListener(ClickHandler(this, 8))
                holder.youtubePlaylistsWeb.setOnClickListener(ClickHandler(this, 9))
                holder.albums.setOnClickListener(ClickHandler(this, 10))
                holder.radio.setOnClickListener(ClickHandler(this, 11))
                holder.playingNow.setOnClickListener(ClickHandler(this, 12))
                holder.podcasts.setOnClickListener(ClickHandler(this, 13))
                holder.youtubeBranding.setOnClickListener(ClickHandler(this, 4))
            }
        }
    }

    /**
     * Loads nothing itself: it only refreshes the adapter with the given playlist on the main
     * thread.
     */
    suspend fun loadPlaylistFromServer(
        source: Playlist
    ) {
        withContext(Dispatchers.Main) { refreshAdapter(source, this@TrackListAdapter) }
    }

    /**
     * Fetches the next page and moves the page offset on by its track count: offset 100 plus 50
     * new tracks gives 150, stored on the shown playlist too. A limit of 0 makes applyQueueLimit
     * keep every track.
     */
    suspend fun loadNextPage(scope: CoroutineScope): Playlist {
        val nextPage = loadPageData(scope)
        nextPage.page = nextPage.tracks.size + nextPage.page
        playlist.page = nextPage.page
        nextPage.limit = 0
        return nextPage
    }

    /**
     * Builds the next page into a copy of the playlist and returns it, returning the copy unfilled
     * on each early exit. The shown playlist can change along the way: its providerId,
     * continuation and end mark.
     */
    suspend fun loadPageData(
        scope: CoroutineScope
    ): Playlist {
        val requestCopy: Playlist = PlaylistHelper.copyPlaylist(playlist)
        val strategy = loadStrategy
        // A set loadStrategy takes over the whole load, with no network request.
        if (strategy != null) {
            strategy.onPlaylistChanged(playlist, requestCopy)
            return requestCopy
        }
        // && binds tighter than ||: this returns for a keyword search with a blank keyword or for
        // a playlist search with no providerId.
        if (isKeywordSearch && playlist.keyword.isBlank() || isPlaylistSearch && playlist.providerId.length == 0) {
            return requestCopy
        }
        // Shared with the page tasks started below.
        val url = Ref.ObjectRef<String>()
        if (!BaseApplication.lastSearchText.isBlank()) {
            // A last search text that is a podcast id, whose lower-case form equals the keyword on
            // a type 100, 101 or 102 playlist, turns this into a playlist search with that text,
            // as typed, as providerId.
            if (PlaylistParser2.isPodcastId(BaseApplication.lastSearchText)) {
                val query = playlist.keyword
                val saved = BaseApplication.lastSearchText.lowercase(Locale.getDefault())
                if (query == saved
                    && (playlist.type == 100
                            || playlist.type == 102
                            || playlist.type == 101)
                ) {
                    isPlaylistSearch = true
                    isKeywordSearch = false
                    playlist.providerId = BaseApplication.lastSearchText
                }
            }
        }
        val request: Request
        val isContinuation: Boolean
        if (isPlaylistSearch) {
            // A playlist search stops here whenever hasMoreTracks is true.
            if (hasMoreTracks()) {
                return requestCopy
            }
            if (playlist.providerId.isNotEmpty()) {
                // With a providerId the channel address gets a plain request and is fetched as a
                // first page.
                val address = Urls.channelUrl + playlist.providerId
                url.element = address
                request = PlaylistParser2.buildRequest(address)
                isContinuation = false
            } else {
                val address = Urls.playlistUrl() + playlist.providerId
                url.element = address
                request = PlaylistParser2.buildAuthorizedRequest(address)
                isContinuation = true
            }
        } else {
            // Page type 17 fetches its playlist page only when no continuation is pending, that is
            // when it is empty or "end", and returns without the shared fetch below.
            if (pageType == 17) {
                val current = playlist
                if (!(current.continuation.length > 0 && current.continuation != "end")) {
                    val target = playlist
                    target.providerId = Text.normalize(target.providerId)
                    val body: String = ServiceLocator.networkHelper().fetchInternal(
                        BaseApplication.mainActivity,
                        Urls.playlistUrl() + playlist.providerId
                    )
                    if (body.isNotBlank()) {
                        PlaylistParser2.parsePlaylistPage(body, requestCopy)
                    }
                }
                // An empty result marks the shown playlist's end and runs ClearFlagAction on the
                // main thread.
                if (requestCopy.hasNoTracks()) {
                    playlist.markEnd()
                    withContext(Dispatchers.Main, ClearFlagAction(this))
                }
                return requestCopy
            }
            // The radio search's result page (SearchResultsUpdater) sets usesPageLimit.
            if (isPaginated || usesPageLimit) {
                val next = Text.encode(playlist.keyword)
                val currentCount = playlist.tracks.size
                // Station pages come in hundreds, so a count that is not a multiple of 100 means
                // the last page was short; 0, 100 or 200 tracks go on to fetch.
                if (currentCount > 0 && currentCount % 100 != 0) {
                    return requestCopy
                }
                val format = BaseApplication.stationSearchUrl
                url.element = format
                // The station search address is a format string filled with the current count as
                // the offset (US locale keeps the digits plain), followed by the encoded keyword:
                // 200 tracks ask for offset 200.
                url.element = String.format(Locale.US, format, currentCount) + next
                var response: Response? = null
                var stream: InputStream? = null
                try {
                    response = ServiceLocator.networkHelper().fetchResponse(BaseApplication.mainActivity, url.element)
                    val body = response?.body
                    // A missing body or any status other than 200 returns the copy unfilled; the
                    // finally block still closes the response.
                    if (body == null || response?.code != 200) {
                        return requestCopy
                    }
                    stream = body.byteStream()
                    requestCopy.tracks = PlaylistParsers.parseShoutcastStations(stream)
                } catch (e: OutOfMemoryError) {
                    Analytics.logEvent("oom_search_radio")
                    CrashReporter.report(e)
                    System.gc()
                } catch (e: Exception) {
                    CrashReporter.report(e)
                } finally {
                    val responseBody = response?.body
                    if (responseBody != null) {
                        try {
                            responseBody.close()
                        } catch (e: RuntimeException) {
                            throw e
                        } catch (e: Exception) {
                        }
                    }
                    if (stream != null) {
                        try {
                            stream.close()
                        } catch (e: RuntimeException) {
                            throw e
                        } catch (e: Exception) {
                        }
                    }
                }
                // A page with fewer than 100 stations runs ResetFlagAction on the main thread.
                if (requestCopy.tracks.size < 100) {
                    withContext(Dispatchers.Main, ResetFlagAction(this))
                }
                return requestCopy
            }
            // Types 150, 151 and 152 only build an address in `url` here; 140 and 141 start the
            // parallel search tasks below.
            if (playlist.type in listOf(140, 141, 150, 151, 152)) {
                val keyword = Text.encode(playlist.keyword)
                // The keyword is checked after encoding, so one made only of whitespace is not
                // caught here.
                if (keyword.isBlank()) {
                    return requestCopy
                }
                val size = playlist.tracks.size
                // Shared with the page tasks started below.
                val page = Ref.IntRef()
                var latestTask: Deferred<Playlist>? = null
                var extraTask: Deferred<Playlist>? = null
                var mainTask: Deferred<Playlist>? = null
                var fallbackTask: Deferred<Playlist>? = null
                var fallbackMainTask: Deferred<Playlist>? = null
                var relatedTask: Deferred<Playlist>? = null
                var suggestionTask: Deferred<Playlist>? = null
                if (playlist.type == 151) {
                    // Pages of 100 are numbered from 1: 0 tracks ask for page 1, 250 tracks for
                    // page 3.
                    val pageNumber = size / 100 + 1
                    val format = Urls.pagedAlbumUrl()
                    url.element = format
                    url.element = String.format(Locale.US, format, pageNumber)
                    val rest = keyword.replace("aJAR5f", "")
                    url.element = url.element + rest
                } else if (playlist.type == 152) {
                    val base = Urls.albumUrl()
                    url.element = base
                    val rest = keyword.replace("JAR_", "")
                    url.element = base + rest
                } else if (playlist.type != 150) {
                    if (playlist.type != 140 && playlist.type != 141) {
                        return requestCopy
                    }
                    // A numeric continuation is the page number to load; anything else leaves it
                    // at 0, the first-page path.
                    if (Text.isNumber(playlist.continuation)) {
                        page.element = Integer.parseInt(playlist.continuation)
                    }
                    val isDownload = playlist.type == 140
                    // The page tasks below run at once on other threads: each gets address and
                    // response holders of its own, or one task would parse another's response.
                    val token = Ref.ObjectRef<String>()
                    val current = page.element
                    // For later pages the shown playlist's continuation is moved to the following
                    // page before the tasks run; the download type also runs two extra tasks and,
                    // on page 1, the suggestions task.
                    if (current > 0) {
                        playlist.continuation = (current + 1).toString()
                        if (isDownload) {
                            latestTask = scope.async(block = KeywordFormatter(Ref.ObjectRef<String>(), keyword, page, Ref.ObjectRef<String>()))
                            extraTask = scope.async { RequestRunner(page, keyword).run() }
                            if (page.element == 1) {
                                suggestionTask = scope.async { ProgressRequest(keyword).run() }
                            }
                        }
                        mainTask = scope.async { SearchJob(Ref.ObjectRef<String>(), page, keyword, Ref.ObjectRef<String>(), isDownload).run() }
                    } else {
                        val searchTask: Deferred<Playlist>?
                        if (isDownload) {
                            searchTask = scope.async { searchKeywordCoroutine(Ref.ObjectRef<String>(), keyword, Ref.ObjectRef<String>()) }
                            latestTask = searchTask
                            extraTask = scope.async { LoadPlaylistJob(keyword).run() }
                            relatedTask = scope.async { LoadTracksJob(keyword).run() }
                        } else {
                            searchTask = null
                        }
                        val main = scope.async { FormatPlaylistJob(Ref.ObjectRef<String>(), keyword, Ref.ObjectRef<String>(), isDownload).run() }
                        mainTask = main
                        val accessToken = BaseApplication.lastQuery
                        // The last query is used once and cleared; its fallback searches start
                        // only when the first search or the main search returned fewer than 10
                        // tracks, and both awaits suspend until those tasks finish.
                        if (!accessToken.isBlank()) {
                            BaseApplication.lastQuery = ""
                            val latest = searchTask?.await() ?: Playlist()
                            if (latest.tracks.size < 10) {
                                fallbackTask = scope.async { KeywordSearchJob(Ref.ObjectRef<String>(), accessToken, Ref.ObjectRef<String>()).run() }
                            }
                            if (main.await().tracks.size < 10) {
                                fallbackMainTask =
                                    scope.async { SearchResultsLoader(url, accessToken, token, isDownload)() }
                            }
                        }
                        if (isDownload) {
                            suggestionTask = scope.async { ProgressRequest(keyword).run() }
                        }
                        // Waits for the main and extra tasks, which are awaited again below; a
                        // Deferred keeps its result, so they do not run twice.
                        val mainItems = main.await().tracks
                        val extra = extraTask?.await() ?: Playlist()
                        val extraItems = extra.tracks
                        // Drop extra results that already appear in the main results.
                        if (!mainItems.isEmpty() && !extraItems.isEmpty()) {
                            val kept = ArrayList<Track>()
                            for (candidate in extraItems) {
                                var key = candidate.normalizedArtistTitle
                                for (other in mainItems) {
                                    if (other.normalizedArtistTitle == key) {
                                        key = ""
                                        break
                                    }
                                }
                                if (key != "") {
                                    kept.add(candidate)
                                }
                            }
                            extra.setItems(kept)
                        }
                    }
                } else {
                    val base = Urls.artistUrl()
                    url.element = base
                    val rest = keyword.replace("JAL_", "")
                    url.element = base + rest
                }
                System.currentTimeMillis()
                System.currentTimeMillis()
                // Results are joined in a fixed order: latest, extra, main, fallback,
                // fallback-main, related, suggestion; a task never started adds nothing, and one
                // that failed makes its await throw out of this method.
                val latestTarget = requestCopy.tracks
                latestTarget.addAll((latestTask?.await() ?: Playlist()).tracks)
                val extraTarget = requestCopy.tracks
                extraTarget.addAll((extraTask?.await() ?: Playlist()).tracks)
                val mainTarget = requestCopy.tracks
                mainTarget.addAll((mainTask?.await() ?: Playlist()).tracks)
                val fallbackTarget = requestCopy.tracks
                fallbackTarget.addAll((fallbackTask?.await() ?: Playlist()).tracks)
                val fallbackMainTarget = requestCopy.tracks
                fallbackMainTarget.addAll((fallbackMainTask?.await() ?: Playlist()).tracks)
                val relatedTarget = requestCopy.tracks
                relatedTarget.addAll((relatedTask?.await() ?: Playlist()).tracks)
                val suggestionTarget = requestCopy.tracks
                suggestionTarget.addAll((suggestionTask?.await() ?: Playlist()).tracks)
                // An empty result marks the end; otherwise the next continuation is the page after
                // this one, so continuation "2" leads to "3" and a first page leads to "1".
                if (requestCopy.hasNoTracks()) {
                    requestCopy.markEnd()
                } else {
                    requestCopy.continuation = (++page.element).toString()
                }
                withContext(Dispatchers.Main, PanelCloser(this))
                return requestCopy
            }
            // No pending continuation means a first page: a keyword search uses the search
            // address, anything else the general search endpoint.
            if (requestCopy.continuation.length <= 0 || requestCopy.continuation == "end") {
                if (isKeywordSearch) {
                    url.element = Urls.searchUrl()
                    val query = playlist.keyword
                    val base = url.element
                    val address = if (query.length > 0) {
                        base + Text.encode(query)
                    } else {
                        ""
                    }
                    url.element = address
                    request = PlaylistParser2.buildRequest(address)
                } else {
                    var query = playlist.keyword
                    // Type 102 queries get a suffix from a string resource appended before
                    // trimming and encoding.
                    if (playlist.type == 102) {
                        val context: Context? = BaseApplication.mainActivity
                        val suffix = context?.getString(R.string.full_album_c_music) ?: ""
                        query = query + suffix
                    }
                    val trimmed = query.trim()
                    val base = Endpoints.searchUrl
                    val address = if (trimmed.length > 0) {
                        base + Text.encode(trimmed)
                    } else {
                        ""
                    }
                    url.element = address
                    // An empty query gives an empty address, and the copy is returned without a
                    // request; a request that cannot be built returns it too.
                    if (address.isBlank()) {
                        return requestCopy
                    }
                    request = try {
                        PlaylistParser2.buildRequest(url.element)
                    } catch (e: Exception) {
                        return requestCopy
                    }
                }
                isContinuation = false
            } else {
                // A pending continuation token is appended to the next-page address and fetched
                // with an authorized request as a continuation.
                val address = Urls.nextPageUrl() + playlist.continuation
                url.element = address
                request = PlaylistParser2.buildAuthorizedRequest(address)
                isContinuation = true
            }
        }
        // The one fetch shared by every path that did not return above; the parser then follows
        // the search flags.
        val body: String = ServiceLocator.networkHelper().fetchInternal(
            BaseApplication.mainActivity,
            url.element,
            isContinuation,
            request
        )
        if (isKeywordSearch) {
            PlaylistParser2.parseFeedEntries(body, requestCopy)
        } else if (isPlaylistSearch) {
            PlaylistParser2.parsePlaylistPage(body, requestCopy)
        } else {
            PlaylistParser2.parseSearchResults(body, requestCopy)
        }
        withContext(Dispatchers.Main, PanelDismisser(this))
        // With ads hidden every parsed track is cleaned before the page is returned.
        if (hideAds) {
            for (item in requestCopy.tracks) {
                item.clean()
            }
        }
        return requestCopy
    }

    /**
     * Runs ShowNotFoundCoroutine on the main thread first. An import that leaves both the page and
     * the shown list empty shows an error toast and pops the current screen; a successful import
     * is logged.
     */
    suspend fun importPlaylistIfNeeded(
        source: Playlist
    ) {
        withContext(Dispatchers.Main, ShowNotFoundCoroutine(0L, source, this))
        if (source.hasNoTracks() && playlist.hasNoTracks()) {
            if (isImport) {
                DialogHelper.showToastInTopActivity(R.string.yt_playlist_import_url_error)
                if (BaseApplication.mainActivity != null) {
                    MainActivity.currentScreen()?.parentFragmentManager?.popBackStack()
                }
            }
        } else if (isImport && source.hasTracks()) {
            Analytics.logEvent("import_youtube_playlist_url_success")
        }
    }

    /**
     * Hiding cancels loadJob as well; showing only makes the two views visible and starts nothing
     * again.
     */
    fun setAdsVisible(visible: Boolean) {
        if (!visible) {
            loadJob?.cancel(null)
        }
        val status = if (visible) View.VISIBLE else View.INVISIBLE
        topView?.visibility = status
        bottomView?.visibility = status
    }

    /**
     * Sets the progress flag and rebinds the last row, which after setPlaylistData is the progress
     * row; an empty list rebinds nothing. Passing false also hides the ads.
     */
    fun setHeaderVisible(atEnd: Boolean) {
        isProgressVisible = atEnd
        if (items.size > 0) {
            notifyItemChanged(items.size - 1)
        }
        if (!atEnd) {
            setAdsVisible(false)
        }
    }

    /**
     * Marks the chip as focused and records its option; other chips keep the background they had.
     */
    fun showFragment(view: TextView?, option: Int) {
        selectedChip = option
        view?.setBackgroundResource(R.drawable.shape_chip_drawable_focused)
    }

    fun setChipWithText(type: Int, titleRes: Int, view: TextView?) {
        showFragment(view, type)
        val activity = BaseApplication.mainActivity
        if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
            val title = activity.getString(titleRes)
            view?.text = title
        }
    }

    companion object {
        @JvmStatic
        fun restartPlayback(adapter: TrackListAdapter) {
            // Runs once per autoPlay and always restarts from track 0 at position 0. When
            // shouldPost is set, a delayed action follows 500 ms later.
            if (adapter.autoPlay) {
                adapter.autoPlay = false
                Options.positionMs = 0L
                Options.playlistPosition = 0
                Player.play(adapter.playlist, 1, Options.playlistPosition, Options.positionMs)
                if (adapter.shouldPost) {
                    val activity = BaseApplication.mainActivity
                    if (activity != null) {
                        activity.mainHandler.postDelayed(DelayedAction(4), 500L)
                    }
                }
            }
        }

        @JvmStatic
        fun applyQueueLimit(source: Playlist, adapter: TrackListAdapter) {
            if (source.limit != 0) {
                val truncated = source.tracks.take(source.limit)
                source.tracks = ArrayList(truncated)
            }
        }

        @JvmStatic
        fun playCurrentTrack(adapter: TrackListAdapter) {
            val activity = BaseApplication.mainActivity
            if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                val titleRes = AppConfig.genreMap[adapter.playlist.keyword]
                val title = if (titleRes != null) activity.getString(titleRes) else ""
                val id = AppConfig.getGenreUrl(adapter.playlist.keyword)
                val position = adapter.playlist.position
                SearchLauncher.openUrlScreen(id, title)
            }
        }

        @JvmStatic
        fun showSearchControlsStatic(holder: SearchControlsViewHolder, visible: Boolean) {
            val views = arrayOf<View>(holder.noResults, holder.noResultsDetails, holder.mascot)
            val value = if (visible) 0 else 8
            for (view in views) {
                view.visibility = value
            }
            Helpers.loadMascot(BaseApplication.mainActivity, holder.mascot)
        }
    }

    /** The list's playing entry, as the queue screen sets it. */
    inner class Current {
        /** The playing track's index in [playlist]. */
        var position: Long
            get() = playlist.position.toLong()
            set(value) {
                // The index is kept as an Int, so a value beyond that range wraps: 4294967297
                // becomes 1.
                playlist.position = value.toInt()
            }
    }

    /**
     * A single instance per adapter; it holds no state of its own and reads and writes
     * playlist.position.
     */
    val current = Current()

    /** The page type under the name the queue screen uses; 7 is the queue. */
    var mode: Int
        get() = pageType
        set(value) {
            // Writes the same field as pageType, so every pageType check applies to this value.
            pageType = value
        }

    /** Set when the list shows the play queue. */
    var isQueueMode = false

    /** Whether rows can be dragged to reorder the list; kept as [dragEnabled]. */
    var isDraggable: Boolean
        get() = dragEnabled
        set(value) {
            // Writes dragEnabled, which shows or hides drag handles on the next bind of each row.
            dragEnabled = value
        }

    /** Set when rows of the list can be removed from it. */
    var isRemovable = false

    /** Rows can be moved to the top or the bottom: the list is one whose rows can be dragged. */
    val isEditable: Boolean
        get() = dragEnabled

    /** The track menu offers to open the queue, except on the queue itself. */
    fun isQueueEnabled(): Boolean = !isQueueMode

    /** Track menus of this list open at the player's thumbnail instead of the tapped row. */
    var useThumbnailAnchor = false

    /** Hides "clear search history" in this list's track menus. */
    var hideClearHistory = false
}
