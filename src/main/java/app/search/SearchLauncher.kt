/*
 * Turns search text, genre labels, resource ids, URLs and playlists into list pages or background
 * loads on the main activity. Most entry points fetch BaseApplication.mainActivity and return
 * quietly when it is absent, destroyed or finishing. Screen-opening methods create a browse
 * fragment, fill its adapter (keyword, retention, page type, loader) and pass it to showFragment.
 * Loading methods instead launch a job on the activity's lifecycleScope in Dispatchers.IO.
 * performSearch is the central router, and searchPending links it with showFragment and
 * searchText. The object also serves as a StationCollector and PlaylistChangeListener, delegating
 * to PlaylistLoadJob and PlaylistHelper.
 */
package app.search

import app.media3.MediaTextUtils
import androidx.lifecycle.lifecycleScope
import android.net.Uri
import app.actions2.Analytics
import app.alerts.DialogHelper
import app.artwork.HomeFragment
import fragments.RawFragment
import app.search2.SearchController
import app.search2.YoutubeSearchSuggestions
import androidx.fragment.app.Fragment
import app.database.PlaylistRepository
import app.download.DownloadFragment
import app.media3.AppConfig
import app.media3.SecureUtils
import app.media3.LocaleUtils
import app.media3.ResourceKeys
import app.media3.TimeUtils
import app.media3.Urls
import app.playlist.Playlist
import app.playlist.PlaylistChangeListener
import app.playlist.PlaylistHelper
import app.playlist.PlaylistLoadJob
import app.playlist.StationCollector
import app.playlist2.PlaylistFragment
import app.tabs.TabConfigHolder
import app.text.TextHelper
import app.tracks.TrackListFragment
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref

object SearchLauncher : StationCollector, PlaylistChangeListener {

    /**
     * Set to true by performSearch, even for a blank query, and cleared only by showFragment;
     * searchText reads it to decide whether to close the open search before searching again.
     */
    var searchPending = false
    /**
     * Holds the last non-blank query exactly as received, before carriage returns are removed and
     * the text is lowercased.
     */
    var lastSearchQuery = ""

    fun performSearch(q: String) {
        val activity = BaseApplication.mainActivity ?: return
        if (activity.isDestroyed || activity.isFinishing) return

        var keywordE = q

        if (q == AppConfig.hiddenQuery) {
            Analytics.hiddenQueryMatched = true
        }

        // This is set before the blank check, so a blank query leaves searchPending true with no
        // page shown.
        searchPending = true

        // A blank query stops here, so the title, menu and background job below are left
        // untouched.
        if (keywordE.isBlank()) return

        lastSearchQuery = keywordE

        // Every carriage return is removed. For example, "Rock\r" becomes "Rock" here and "rock"
        // after lowercasing, while lastSearchQuery keeps "Rock\r".
        keywordE = Regex("\r").replace(keywordE, "")
        BaseApplication.lastSearchText = keywordE

        // Lowercasing uses the device's default locale, so locale-specific case rules apply to the
        // routed keyword.
        keywordE = keywordE.lowercase(Locale.getDefault())

        activity.invalidateOptionsMenu()

        // The adapter of the referenced fragment supplies the selected chip. When there is no
        // reference, pageParams is null, every chip comparison is false, and routing falls back to
        // the screen and tab tests.
        val pageParams: TrackListAdapter? = activity.fragmentRef?.get()?.adapter

        val currentFragment = activity.currentFragment()
        val fromRadioFragment = currentFragment is ListFragment

        // Filter mode applies only while a ListFragment's bottom sheet is expanded.
        // resultsAvailable is always its inverse and is passed on as the isNewSearch flag.
        val radioFilterMode = currentFragment is ListFragment && currentFragment.adapter.isExpanded
        val resultsAvailable = !radioFilterMode

        // Route the query by the active search mode or by the screen on display
        when {
            // Only the first matching branch runs, because && binds tighter than ||. Example: a
            // ListFragment on the playlists tab with its sheet collapsed gives radioFilterMode
            // false and fromRadioFragment true, so this branch calls searchKeyword with
            // isNewSearch true. In filter mode, a chip outside 0 to 7 matches no branch, yet the
            // title and background job below still run.
            radioFilterMode && pageParams?.selectedChip == 0 ||
                    currentFragment is HomeFragment || currentFragment is PlaylistFragment ||
                    fromRadioFragment && TabConfigHolder.selectedTab() == R.string.best_c_music_hits &&
                    !radioFilterMode || fromRadioFragment &&
                        TabConfigHolder.selectedTab() == R.string.playlists && !radioFilterMode -> {
                searchKeyword(keywordE, resultsAvailable, true)
            }

            // This branch makes the same call as the first one; it is reached for chip 1, the
            // download screen or the download tab.
            radioFilterMode && pageParams?.selectedChip == 1 || currentFragment is DownloadFragment ||
                    fromRadioFragment && TabConfigHolder.selectedTab() == R.string.download && resultsAvailable -> {
                searchKeyword(keywordE, resultsAvailable, true)
            }

            // Chip 6, the track list screen or the offline tab opens an endless page instead of a
            // background search.
            radioFilterMode && pageParams?.selectedChip == 6 || currentFragment is TrackListFragment || fromRadioFragment &&
                TabConfigHolder.selectedTab() == R.string.offline_c_application && resultsAvailable
            -> {
                openEndlessKeyword(keywordE)
            }

            radioFilterMode && pageParams?.selectedChip == 2 -> {
                // The empty string is passed as the playlist name; searchKeywordAsPlaylist
                // forwards only the keyword.
                searchKeywordAsPlaylist(keywordE, true, "", resultsAvailable)
            }

            radioFilterMode && pageParams?.selectedChip == 3 -> {
                openPlaylistByKeyword(keywordE)
            }

            radioFilterMode && pageParams?.selectedChip == 4 || currentFragment is RawFragment ||
                    fromRadioFragment && TabConfigHolder.selectedTab() == R.string.radio &&
                    resultsAvailable -> {
                // The station search URL is stored globally before the job with source type 120 is
                // launched.
                BaseApplication.stationSearchUrl =
                    AppConfig.radioSearchUrlStart + ResourceKeys.searchKey + AppConfig.radioSearchUrlEnd
                playResourceItemWithQuery(120, 86400000L, keywordE, resultsAvailable)
            }

            radioFilterMode && pageParams?.selectedChip == 5 -> {
                // The alternative URL replaces the stored station search URL, and the job runs
                // with source type 121 and a cache time of 0.
                BaseApplication.stationSearchUrl =
                    AppConfig.altSearchUrlStart + ResourceKeys.searchKey + AppConfig.altSearchUrlEnd
                playResourceItemWithQuery(121, 0L, keywordE, resultsAvailable)
            }

            radioFilterMode && pageParams?.selectedChip == 7 -> {
                // Chip 7 calls startSearchTask directly with source type 141, bypassing the 140
                // that searchKeyword uses.
                startSearchTask(resultsAvailable, 141, keywordE, true)
            }
        }

        // The title shows the query as given, not the lowercased keyword used for routing.
        activity.toolbar?.setTitle(q)

        // The routed keyword is wrapped in a Ref.ObjectRef holder, which PermissionRationale
        // receives on the IO dispatcher.
        val searchedKeyword = Ref.ObjectRef<String>().apply { element = keywordE }
        activity.lifecycleScope.launch(Dispatchers.IO) { PermissionRationale(activity, searchedKeyword).run() }
    }

    /**
     * Looks up a genre keyword by its resource id and opens it as a paged list of page type 19.
     */
    fun playResourceItem(resourceId: Int, cacheTime: Long = -1L) {
        val activity = BaseApplication.mainActivity ?: return
        if (activity.isDestroyed || activity.isFinishing) return

        // A reverse lookup finds the first genre key whose value equals resourceId. If no entry
        // matches, the blank result makes the method return before any UI change.
        val keywordE = AppConfig.getGenres().filter { it.value == resourceId }.keys.firstOrNull() ?: ""

        if (keywordE.isBlank()) return

        // The resource id doubles as the string resource for the action bar title.
        val title = activity.getString(resourceId)

        activity.setActionBarTitle(title)

        activity.configureToolbarNavigation(true)

        val availableRadioFragment = activity.createBrowseFragment()
        val pageParams = availableRadioFragment.adapter

        pageParams.pageType = 19
        // While SecureUtils.isSleepTimeAdjusted() is true, retention is forced to 0; otherwise
        // cacheTime is used, which defaults to -1.
        pageParams.playlist.retentionMs = if (SecureUtils.isSleepTimeAdjusted()) 0L else cacheTime
        pageParams.playlist.keyword = keywordE
        // The loader starts with the genre keyword and 0 as its third argument.
        pageParams.pageLoader = ModeQueryCollector(activity, keywordE, 0)

        showFragment(availableRadioFragment, true)
    }

    /**
     * Artist page URLs open an artist list; any other text is loaded as episodes in the
     * background.
     */
    fun searchOrOpenUrl(keyword: String) {
        if (keyword.startsWith(AppConfig.artistPageUrlPrefix)) {
            val match = Regex("https://.*?/(.*?)/").find(keyword)
            val query = match?.groupValues?.get(1) ?: ""
            openArtist(query)
        }
        else {
            val activity = BaseApplication.mainActivity ?: return
            if (activity.isDestroyed || activity.isFinishing) return

            activity.lifecycleScope.launch(Dispatchers.IO) { EpisodeLoadJob(activity, keyword, 39600000L, false).run() }
        }
    }

    /**
     * The caller supplies the activity, so no destroyed or finishing check happens here. cacheTime
     * is stored unchanged, unlike playResourceItem and openUrlScreen, which force 0 while the
     * sleep-time check holds.
     */
    fun openPlaylistScreen(activity: MainActivity, title: String, keyword: String, cacheTime: Long,
                           source: StationCollector) {
        activity.setActionBarTitle(title)
        activity.configureToolbarNavigation(true)

        val availableRadioFragment = activity.createBrowseFragment()
        val pageParams = availableRadioFragment.adapter

        pageParams.playlist.keyword = keyword
        pageParams.playlist.retentionMs = cacheTime
        pageParams.pageType = 17
        pageParams.pageLoader = source
        showFragment(availableRadioFragment, true)
    }

    fun openArtist(name: String) {
        val activity = BaseApplication.mainActivity ?: return
        if (activity.isDestroyed || activity.isFinishing) return

        // The artist name and page "1" fill the artist URL format, and the list pages through
        // ModeCollector with mode 0.
        openPlaylistScreen(
            activity, name, String.format(AppConfig.artistTracksUrlFormat, name, 1.toString()), 39600000L,
            ModeCollector(activity, 0)
        )
    }

    /**
     * Maps a genre label to a query, builds a chart or tag URL from it, and opens that URL as a
     * playlist screen with MediaUrlResolver.
     */
    fun openGenre(cacheTime: Long, genre: String, type: String, genreCode: String) {
        val activity = BaseApplication.mainActivity ?: return
        if (activity.isDestroyed || activity.isFinishing) return

        // Matching is done on the lowercased label; "rhythm &amp; blues" matches the HTML-escaped
        // form. Results starting with "Search " go to tag search; all others are chart queries.
        val query: String = when (genre.lowercase(Locale.getDefault())) {
            "drum and bass" -> "drumandbass"
            "chill out" -> "chillout"
            "heavy metal" -> "heavymetal"
            "electronic music" -> "electro"
            "trap-hip-hop" -> "trap"
            "reggae" -> "raggae"
            "reggaeton" -> "Search reggaeton"
            "idm - intelligent dance music" -> "idm"
            "k-pop" -> "Search korean"
            "hip-hop" -> "hiphop"
            "edm - electronic dance music" -> "edm"
            "dance music" -> "dance"
            "rhythm &amp; blues" -> "rnb"
            "world music" -> "world"
            "singers/songwriters" -> "songwriter"
            "live concerts" -> "festival"
            "lo-fi" -> "lofi"
            "soundtracks" -> "soundtrack"
            else -> "Search $genre"
        }

        // This is a val, so each branch of the following when must assign it exactly once.
        val keywordE: String

        when {
            query.isBlank() -> {
                val calendar = Calendar.getInstance()
                calendar.time = Date()
                calendar.add(Calendar.YEAR, -1)
                keywordE = String.format(AppConfig.popularChartUrlFormat, "1", "popular",
                    TimeUtils.formatToYesterdayOrToday(calendar.time), TimeUtils.formatToYesterdayOrToday(Date()))
            }

            // Example: "K-Pop" lowercases to "k-pop", which maps to "Search korean". This branch
            // formats "korean." with page 1 in Locale.US, so the digits do not depend on the
            // device locale.
            query.startsWith("Search ") -> {
                keywordE = String.format(Locale.US, AppConfig.tagSearchUrlFormat,
                    query.replace("Search ", "") + ".", 1)
            }

            else -> {
                // The chart window runs from two years before today up to today; the chart type
                // and mapped query fill the rest of the format.
                val calendar = Calendar.getInstance()
                calendar.time = Date()
                calendar.add(Calendar.YEAR, -2)
                keywordE = String.format(AppConfig.genreChartUrlFormat, "1", type,
                    TimeUtils.formatToYesterdayOrToday(calendar.time),
                    TimeUtils.formatToYesterdayOrToday(Date()), query)
            }
        }

        // The title is left empty, and genreCode goes to the resolver that loads the page.
        openPlaylistScreen(activity, "", keywordE, cacheTime, MediaUrlResolver(activity, genreCode))
    }

    /**
     * Builds a name such as country, "best music" and "top hits" joined by spaces, and opens it as
     * a keyword playlist web page.
     */
    fun openTopHits() {
        val activity = BaseApplication.mainActivity ?: return
        if (activity.isDestroyed || activity.isFinishing) return

        val name =
            LocaleUtils.getCountryDisplayName() + " " + activity.getString(R.string.best_music) + " " + activity.getString(
                R.string.top_hits)

        searchKeywordAsPlaylist(name, false, activity.getString(R.string.top_hits))
    }

    /**
     * Types 17, 16 and 14 start background jobs without showing a page here. Every other type
     * opens a browse page that shows the given playlist itself.
     */
    fun openPlaylist(playlist: Playlist, autoPlay: Boolean) {
        when (playlist.type) {
            17 -> {
                val activity = BaseApplication.mainActivity ?: return
                if (activity.isDestroyed || activity.isFinishing) return

                activity.lifecycleScope.launch(Dispatchers.IO) { startupCoroutine(activity) }
            }

            16 -> {
                val activity = BaseApplication.mainActivity ?: return
                if (activity.isDestroyed || activity.isFinishing) return

                activity.lifecycleScope.launch(Dispatchers.IO) { FetchQueueCoroutine(activity).invoke() }
            }

            14 -> {
                val activity = BaseApplication.mainActivity ?: return
                if (activity.isDestroyed || activity.isFinishing) return

                activity.lifecycleScope.launch(Dispatchers.IO, block = DelayedStartAction(activity))
            }

            else -> {
                val activity = BaseApplication.mainActivity ?: return
                if (activity.isDestroyed || activity.isFinishing) return

                activity.setActionBarTitle(playlist.displayTitle)
                activity.configureToolbarNavigation(true)
                val availableRadioFragment = activity.createBrowseFragment()
                val pageParams = availableRadioFragment.adapter
                // showPlaylist with the playlist object set means the page displays this playlist
                // rather than loading one by keyword.
                pageParams.showPlaylist = true
                pageParams.playlist = playlist
                pageParams.autoPlay = autoPlay
                showFragment(availableRadioFragment, true)
            }
        }
    }

    /**
     * Opens a URL-backed list page of type 16; cacheTime becomes 0 while
     * SecureUtils.isSleepTimeAdjusted() is true.
     */
    fun openUrlScreen(url: String, name: String = "", cacheTime: Long = 39600000L, autoPlay: Boolean = false,
                      fallbackUrl: String = "", forceRefresh: Boolean = false) {
        val activity = BaseApplication.mainActivity ?: return
        if (activity.isDestroyed || activity.isFinishing) return

        activity.setActionBarTitle(name)
        activity.configureToolbarNavigation(true)
        val availableRadioFragment = activity.createBrowseFragment()
        val pageParams = availableRadioFragment.adapter

        pageParams.playlist.keyword = url
        pageParams.playlist.retentionMs = if (SecureUtils.isSleepTimeAdjusted()) 0L else cacheTime
        pageParams.pageType = 16
        pageParams.autoPlay = autoPlay
        // The fallback URL goes to the loader together with the main URL; openTopChart and
        // openTrending use it for a "/pc" variant.
        pageParams.pageLoader = ActivityQueryCollector(activity, url, fallbackUrl)
        pageParams.forceRefresh = forceRefresh
        showFragment(availableRadioFragment, true)
    }

    /**
     * All keyword searches meet here: LoadPlaylistCoroutine receives the keyword, the source type
     * and both flags on the IO dispatcher.
     */
    fun startSearchTask(isNewSearch: Boolean, sourceType: Int, keyword: String, updateTitle: Boolean) {
        val activity = BaseApplication.mainActivity ?: return
        if (activity.isDestroyed || activity.isFinishing) return

        activity.lifecycleScope.launch(
            Dispatchers.IO,
            block = LoadPlaylistCoroutine(activity, keyword, sourceType, updateTitle, isNewSearch)
        )
    }

    fun searchKeyword(keyword: String, isNewSearch: Boolean, updateTitle: Boolean) {
        // Plain keyword search always uses source type 140.
        startSearchTask(isNewSearch, 140, keyword, updateTitle)
    }

    /**
     * Opens a search results page with endless paging, forced refresh and search mode active,
     * using ModeCollector mode 2.
     */
    fun openEndlessKeyword(keyword: String) {
        val activity = BaseApplication.mainActivity ?: return
        if (activity.isDestroyed || activity.isFinishing) return

        activity.setActionBarTitle("")

        activity.configureToolbarNavigation(true)

        val availableRadioFragment = activity.createBrowseFragment()
        val pageParams = availableRadioFragment.adapter

        pageParams.playlist.type = 190
        pageParams.playlist.keyword = keyword
        // The playlist starts with type 190 and the continuation marker "end" next to the keyword.
        pageParams.playlist.continuation = "end"
        pageParams.pageLoader = ModeCollector(activity, 2)

        pageParams.endless = true
        pageParams.forceRefresh = true
        pageParams.searchActive = true

        // This path shows the page directly rather than through showFragment, so searchPending is
        // not cleared. The page is added to the back stack only when it holds one fragment or
        // none.
        val currentPage = MainActivity.getPageForSelectedTab()
        if (currentPage != null) {
            currentPage.showFragment(availableRadioFragment, currentPage.fragmentCount <= 1)
        }
    }

    /**
     * The search URL and genre are recorded before the activity check, so they change even when no
     * activity is available.
     */
    fun openGenreSearch(genreCode: String, genreName: String) {
        BaseApplication.stationSearchUrl =
            AppConfig.radioSearchUrlStart + ResourceKeys.searchKey + AppConfig.radioSearchUrlEnd
        // The genre name is converted by TextHelper.toQuery before it is searched as a title.
        val titleE = TextHelper.toQuery(genreName)

        MediaTextUtils.addGenre(genreCode)
        val activity = BaseApplication.mainActivity ?: return
        if (activity.isDestroyed || activity.isFinishing) return

        activity.lifecycleScope.launch(Dispatchers.IO) { searchCoroutine(activity, titleE) }
    }

    /**
     * Runs FetchTrackJob on the IO dispatcher; it receives the source type, cache time and
     * isNewSearch exactly as given.
     */
    fun playResourceItemWithQuery(sourceType: Int, cacheTime: Long, keyword: String, isNewSearch: Boolean) {
        val activity = BaseApplication.mainActivity ?: return
        if (activity.isDestroyed || activity.isFinishing) return

        activity.lifecycleScope.launch(Dispatchers.IO) {
            FetchTrackJob(activity, keyword, sourceType, cacheTime, isNewSearch)()
        }
    }

    /**
     * searchPending is cleared even when no page exists for the selected tab and nothing is shown.
     */
    fun showFragment(fragment: ListFragment, addToStack: Boolean) {
        val currentPage = MainActivity.getPageForSelectedTab()
        currentPage?.showFragment(fragment, addToStack)
        searchPending = false
    }

    /**
     * Runs a text search from outside the search bar: it prepares the activity, switches to the
     * hits tab, closes any open search, resets the chip and then calls performSearch.
     */
    fun searchText(text: String) {
        val activity = BaseApplication.mainActivity ?: return
        if (activity.isDestroyed || activity.isFinishing) return

        activity.prepareForSearch()

        // The tab is switched before the current fragment is read, so the filter check sees the
        // screen after the switch.
        TabConfigHolder.selectTab(R.string.best_c_music_hits)

        val currentFragment = activity.currentFragment()

        val radioFilterMode = currentFragment is ListFragment && currentFragment.adapter.isExpanded

        if (radioFilterMode || searchPending) {
            SearchController.closeSearch()
        }

        // Chip 0 means that if filter mode is still active, performSearch takes its first branch,
        // a keyword search.
        activity.fragmentRef?.get()?.adapter?.selectedChip = 0

        performSearch(text)
    }

    fun openTopChart() {
        val activity = BaseApplication.mainActivity ?: return
        if (activity.isDestroyed || activity.isFinishing) return

        // The country key is appended to the chart URL, and the "/pc" variant is the fallback; the
        // cache time is shorter than openTrending's.
        openUrlScreen(AppConfig.topChartUrl() + "/" + LocaleUtils.getCountryKey(),
            activity.getString(R.string.top_hits), 7200000L, false,
            AppConfig.topChartUrl() + "/pc")
    }

    fun openTrending() {
        val activity = BaseApplication.mainActivity ?: return
        if (activity.isDestroyed || activity.isFinishing) return

        openUrlScreen(AppConfig.trendingUrl() + "/" + LocaleUtils.getCountryKey(),
            activity.getString(R.string.trending), 39600000L, false,
            AppConfig.trendingUrl() + "/pc")
    }

    fun openSearchResults(keyword: String, name: String, url: String) {
        val activity = BaseApplication.mainActivity ?: return
        if (activity.isDestroyed || activity.isFinishing) return

        activity.lifecycleScope.launch(Dispatchers.IO) {
            // Arguments are positional: keyword, source type 100, name, cache time, then the flags
            // and page number 1, with url last.
            LoadAndPlayCoroutine(
                activity, keyword, 100, name, 39600000L, false, 1, false, true, true, url
            ).invoke()
        }
    }

    fun openYoutubePlaylist(ytPlaylistId: String, startPlaying: Boolean = false, playlistName: String = "",
                            cacheTime: Long = -1L, sourceType: Int = 100, nextToken: Boolean = false,
                            playShuffle: Boolean = false) {
        val activity = BaseApplication.mainActivity ?: return
        if (activity.isDestroyed || activity.isFinishing) return

        activity.lifecycleScope.launch(Dispatchers.IO) {
            // All options go unchanged to loadPlaylist on the IO dispatcher; sourceType defaults
            // to 100 and cacheTime to -1.
            loadPlaylist(activity, ytPlaylistId, sourceType, playlistName, cacheTime, startPlaying,
                playShuffle, nextToken)
        }
    }

    fun openPlaylistByKeyword(keyword: String, playlist: Playlist = Playlist()) {
        // The keyword is URI-encoded before it is appended, so a space becomes "%20"; the page
        // opens with DOM storage enabled.
        DialogHelper.showWebPage(BaseApplication.mainActivity, Urls.webSearchUrl + Uri.encode(keyword), true,
            domStorage = true)
    }

    fun openKeywordPlaylist(keyword: String, playlistName: String) {
        // Unlike openPlaylistByKeyword, the keyword is appended to the URL without encoding.
        DialogHelper.showWebPage(BaseApplication.mainActivity, AppConfig.keywordPlaylistUrl + keyword, true,
            domStorage = true)
    }

    fun searchKeywordAsPlaylist(kw: String, fromSearchBar: Boolean, playlistName: String = kw,
                                isNewSearch: Boolean = false) {
        // Only the keyword is forwarded, so this opens the keyword playlist web page whatever the
        // other arguments are.
        openKeywordPlaylist(kw, playlistName)
    }

    /**
     * [searchKeywordAsPlaylist] with its defaults: no name gives the keyword as the name. The
     * source type (30 from the recognition screen) is taken for the record only.
     */
    fun openKeywordPlaylistDefault(keyword: String, fromSearchBar: Boolean = false, playlistName: String? = null,
                                   isNewSearch: Boolean = false, sourceType: Int = 0) {
        searchKeywordAsPlaylist(keyword, fromSearchBar, playlistName ?: keyword, isNewSearch)
    }

    /** The search panel opens with the YouTube suggestions (the home screen's search button). */
    fun launch() {
        SearchController.search(YoutubeSearchSuggestions())
    }

    /** The search panel opens with the genre suggestions, from [fragment] while it is attached. */
    fun openSearch(fragment: Fragment) {
        if (!fragment.isAdded) return
        SearchController.search(SearchController)
    }

    /** The genre titled by the string resource [resourceId] opens as a list page. */
    fun openGenre(resourceId: Int) {
        playResourceItem(resourceId)
    }

    override suspend fun onPlaylistChanged(
        oldItem: Playlist,
        newItem: Playlist
    ) {
        // A station list is one page: the copy keeps the current playlist, so paging stops.
        PlaylistHelper.updatePlaylist(oldItem, newItem)
    }

    override suspend fun emit(playlist: Playlist) {
        // Each emitted playlist is loaded by a PlaylistLoadJob on the IO dispatcher, and emit
        // suspends until that job finishes.
        withContext(Dispatchers.IO) { PlaylistLoadJob(playlist)() }
    }

    suspend fun startPlaybackCoroutine(activity: MainActivity, loadPageToken: String?, loadKeyword: String?,
                                       playTarget: String, uri: String, loadFromCache: Boolean) {
        // A null page token becomes the empty string for the lookup. The found or created playlist
        // is then marked type 103 and keyed by the uri.
        val targetPlaylist = PlaylistRepository.findOrCreateByYoutubeId(activity, loadPageToken.orEmpty())
        targetPlaylist.type = 103
        targetPlaylist.keyword = uri

        // TabTitleUpdater runs as the block on the main thread, because it receives the activity
        // and updated playlist for UI work after the IO lookup.
        withContext(
            Dispatchers.Main,
            TabTitleUpdater(
                activity,
                playTarget,
                loadKeyword.orEmpty(),
                targetPlaylist,
                loadPageToken.orEmpty(),
                loadFromCache
            )
        )
    }

    /** Opens [playlist] as [openPlaylist] does; the playlist menu's "play all" passes true. */
    fun open(playlist: Playlist, autoPlay: Boolean) = openPlaylist(playlist, autoPlay)

    /** [openUrlScreen] under the name the tile clicks use (ClickHandler). */
    fun openUrlScreenDefaults(url: String, name: String = "", cacheTime: Long = 39600000L, autoPlay: Boolean = false,
                              fallbackUrl: String = "") =
        openUrlScreen(url, name, cacheTime, autoPlay, fallbackUrl)
}
