/*
 * Routes a click to one of many per-list actions, chosen by the integer kind given at
 * construction. The target and argument are stored untyped and cast inside each branch, so a
 * caller must pair each kind with the adapter, holder, option or callback that its branch expects,
 * or the click fails with a ClassCastException. Most branches read the clicked row's adapter
 * position, check it against the adapter's list, and then call SearchLauncher or PlaylistHelper,
 * or start a task on Dispatchers.IO in a lifecycle scope. Many branches first check that
 * BaseApplication.mainActivity exists and is neither destroyed nor finishing, and return silently
 * otherwise.
 */
package app.alerts

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import atradio.app.R
import com.at.BaseApplication
import com.at.components.options.Options
import com.google.android.material.snackbar.Snackbar
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.charts.ChartAdapter
import app.charts.ChartHolder
import app.chat.ChatAdapter
import app.chat.OutgoingMessage
import app.chat.PromptMessage
import app.countries.CountryAdapter
import app.countries.CountryHolder
import app.dialogs.TitleData
import app.feed.FeedAdapter
import app.feed.FeedViewHolder
import app.genres.GenreAdapter
import app.genres.GenreHolder
import app.home.tracks.HomeHeaderAdapter
import app.home.tracks.TrackViewHolder as HomeTrackHolder
import app.home.tracks.TrackListAdapter as HomeTracksAdapter
import app.home.tracks.PlayTrackLambda
import app.lambdas.LambdaDispatcher
import app.media3.Genres
import app.media3.LocaleUtils
import app.media3.MediaItem2
import app.media3.MediaTextUtils
import app.media3.PermissionHelper
import app.media3.TitleComparator
import app.media3.YoutubeConfig
import app.media3.AppConfig
import app.media3.MediaUtils
import app.playlist.PlaylistHelper
import app.search.FetchTracksTask
import app.search.ListFragment
import app.search.LoadAndOpenTask
import app.search.PlaylistFetcher
import app.search.PlaylistImportJob
import app.search.SearchLauncher
import app.search.StartupTracksLoader
import app.search.TrackListAdapter
import app.search.TrackViewHolder
import app.search2.ArtistSuggestionSource
import app.search2.SearchAdapter
import app.search2.SearchController
import app.search2.TrackViewHolder as SuggestionChipViewHolder
import app.search2.GenreViewHolder as SuggestionRowViewHolder
import app.search2.SuggestionType
import app.search2.ArtistViewHolder as SuggestionViewHolder
import app.settings.OptionsPersister
import app.songs.SongHolder
import app.songs.SongListAdapter
import app.themes.CustomThemeSaver
import app.themes.ThemeAdapter
import app.themes.ThemeConstants
import app.themes.ThemeFragmentAction
import app.themes.ThemeOption
import app.track.MultiKeyComparator
import app.track.Track
import app.util.ResultUtils
import app.common.AppUtils
import home.PopularAdapter
import home.PopularCellHolder

/**
 * The casts on target and argument run only when the view is clicked, so a wrong pairing is not
 * caught when the listener is built or attached.
 */
class ClickHandler(val kind: Int, val target: Any, val argument: Any) : View.OnClickListener {
        /**
         * Each guard that fails returns from onClick with no effect and no message. The clicked
         * view itself is used only by kind 16.
         */
        override fun onClick(view: View) {
            when (kind) {
                // The stored argument, not the clicked view, is passed to the callback, so one
                // callback can act on a view other than the one tapped.
                0 -> (target as (View) -> Unit).invoke(argument as View)
                12 -> {
                    val adapter = target as TrackListAdapter
                    val holder = argument as TrackViewHolder

                    // This uses the holder's own trackIndex rather than its adapter position. The
                    // adapter's fragment must be a ListFragment, or the cast throws.
                    val pos = holder.trackIndex
                    (adapter.fragment as ListFragment).scheduleScrollTo(pos)
                }
                14 -> {
                    val adapter = target as ChartAdapter
                    val holder = argument as ChartHolder
                    val ctx = BaseApplication.mainActivity
                    if (ctx == null || ctx.isDestroyed || ctx.isFinishing) return
                    // bindingAdapterPosition is -1 (RecyclerView.NO_POSITION) for a holder no
                    // longer bound, so the check below rejects that case as well as stale
                    // positions.
                    val pos = holder.bindingAdapterPosition
                    if (pos <0 || pos >= adapter.items.size) return
                    val track = adapter.items[pos]
                    val urlId = track.urlId
                    // The checks run in order and the first match wins: tags first, then the urlId
                    // prefixes, then the provider type and flags. A track tagged "all_songs" goes
                    // to keyword search whatever its urlId.
                    if (track.tags == "all_songs") {
                        SearchLauncher.searchKeyword(track.description, true, false)
                    } else if (track.tags == "trending_songs_ht") {
                        // The first argument is TimeUnit.DAYS.toMillis(2), which is 2 × 86,400,000
                        // = 172,800,000 ms.
                        SearchLauncher.openGenre(
                            TimeUnit.DAYS.toMillis(2),
                            track.description,
                            "popular",
                            track.userFilter
                        )
                    } else if (urlId.startsWith("JAR_")) {
                        val name = track.title
                        // This re-reads mainActivity and shadows the outer ctx. The coroutine
                        // captures this checked value.
                        val ctx = BaseApplication.mainActivity
                        if (ctx == null || ctx.isDestroyed || ctx.isFinishing) return
                        // Launching in the activity's lifecycleScope cancels the load when the
                        // activity is destroyed. The blocking run() goes to the IO dispatcher, off
                        // the main thread.
                        ctx.lifecycleScope.launch(
                            Dispatchers.IO,
                            block = { LoadAndOpenTask(ctx, urlId, name, false).run() }
                        )
                    } else if (urlId.startsWith("JAL_")) {
                        val name = track.title
                        val ctx = BaseApplication.mainActivity
                        if (ctx == null || ctx.isDestroyed || ctx.isFinishing) return
                        ctx.lifecycleScope.launch(
                            Dispatchers.IO,
                            block = { PlaylistImportJob(ctx, urlId, name).run() }
                        )
                    } else if (track.providerType == 207) {
                        // Provider type 207 is handled before the flag test below, so it never
                        // reaches the genre-URL check.
                        SearchLauncher.searchOrOpenUrl(track.urlId)
                    } else if (!track.isProvider216 && !track.isProvider217 && !track.isProvider218) {
                        if (track.urlId.startsWith(AppConfig.genreBaseUrl)) {
                            val title = track.title
                            val url = track.urlId
                            // The art URL comes from the list's first item, not from the clicked
                            // track. The list is non-empty because pos passed the bounds check,
                            // but items[0] must be a Track or the cast throws.
                            val artUrl = (adapter.items[0] as Track).urlId
                            SearchLauncher.openUrlScreenDefaults(url, title, 39600000L, false, artUrl)
                        } else {
                            SearchLauncher.searchOrOpenUrl(track.urlId)
                        }
                    } else {
                        // This scope is tied to the fragment's view lifecycle, so the fetch is
                        // cancelled when the view is torn down. Reading viewLifecycleOwner throws
                        // if the fragment currently has no view.
                        val scope = adapter.fragment.viewLifecycleOwner.lifecycleScope
                        val url = track.urlId
                        val ctx = BaseApplication.mainActivity
                        if (ctx == null || ctx.isDestroyed || ctx.isFinishing) return
                        // A PlaylistFetcher instance is passed directly as the coroutine block, so
                        // it is itself the suspend function that launch runs.
                        scope.launch(Dispatchers.IO, block = PlaylistFetcher(ctx, track, url, null))
                    }
                }
                5 -> {
                    val adapter = target as CountryAdapter
                    val holder = argument as CountryHolder

                    val pos = holder.bindingAdapterPosition
                    val items = adapter.items
                    // getOrNull returns null for -1 and for any index past the end, so this one
                    // line covers both bounds.
                    val item = items.getOrNull(pos) ?: return
                    // Only the final row behaves differently. In a five-item list, pos 4 starts an
                    // artist-suggestion search, while positions 0 to 3 open a playlist by the
                    // country's name.
                    val last = pos == items.size - 1
                    if (last) {
                        SearchController.search(ArtistSuggestionSource())
                    } else {
                        val title = item.name
                        SearchLauncher.openPlaylistByKeyword(title)
                    }
                }
                15 -> {
                    val option = target as ThemeOption
                    val adapter = argument as ThemeAdapter

                    val customThemeKey = ThemeConstants.ADD_CUSTOM
                    val themeId = option.id
                    val fragment = adapter.fragment
                    // The add-custom entry changes no options here. It only requests storage
                    // permission, handing a ThemeFragmentAction with code 1 to run afterwards.
                    if (themeId == customThemeKey) {
                        PermissionHelper.requestStoragePermission(fragment.activity as Context, ThemeFragmentAction(fragment, 1))
                    } else {
                        val currentTheme = Options.theme
                        val url = option.url
                        // Clicking the theme already in use does nothing. A custom theme with the
                        // same id but a different url still counts as a change and is applied.
                        if (currentTheme != themeId || Options.customTheme != url) {
                            Options.theme = themeId

                            if (themeId == ThemeConstants.CUSTOM_DARK || themeId == ThemeConstants.CUSTOM_LIGHT) {
                                // The light flag follows which of the two custom variants was
                                // picked.
                                Options.light = themeId == ThemeConstants.CUSTOM_LIGHT
                                Options.customTheme = url
                                Options.customThemeTransparency = option.transparency
                                Options.customThemeBlur = option.blur
                                val context = BaseApplication.mainActivity
                                // The file name is the url's hashCode plus ".jpg", so the same url
                                // always maps to the same file in filesDir.
                                val f = File(context?.filesDir, "${url.hashCode()}.jpg")
                                val ctx = BaseApplication.mainActivity
                                if (ctx != null && !ctx.isDestroyed && !ctx.isFinishing) {
                                    // GlobalScope is not tied to any lifecycle, so saving the
                                    // custom image continues even if the fragment or activity goes
                                    // away.
                                    GlobalScope.launch(Dispatchers.IO) { CustomThemeSaver(f, ctx, url).save() }
                                }
                            }
                            // The options are persisted and then ThemeFragmentAction code 0 runs.
                            // Both are skipped if the fragment is detached and its context is
                            // null.
                            val ctx = fragment.context
                            ctx?.let {
                                OptionsPersister.saveThen(ctx, ThemeFragmentAction(fragment, 0))
                            }
                        }
                    }
                }
                7 -> {
                    val adapter = target as SongListAdapter
                    val holder = argument as SongHolder

                    val pos = holder.bindingAdapterPosition
                    // The bounds check and the read happen under the adapter's monitor. They are
                    // therefore atomic with respect to any other code that locks the same adapter.
                    synchronized(adapter) {
                        if (pos < 0 || pos >= adapter.songs.size) return
                        val item = adapter.songs[pos]
                        // The suffix test ignores case, so both "cover.jpg" and "Cover.JPG" open a
                        // playlist by the item's name instead of a search.
                        if (item.path.endsWith(".jpg", ignoreCase = true)) SearchLauncher.openPlaylistByKeyword(
                            item.name
                        )
                        else {
                            var artUrl = MediaTextUtils.afterFirstSlash(item.path)
                            MediaTextUtils.addGenre(artUrl)
                            val url = YoutubeConfig.baseUrl + artUrl
                            val text = item.name
                            // The query is the name, a space and the localized "music" string. If
                            // there is no activity, the query ends in a trailing space, e.g. "Name
                            // ".
                            val search =
                                text + " " + (BaseApplication.mainActivity?.getString(R.string.music)
                                    ?: "")
                            SearchLauncher.openSearchResults(
                                search,
                                text,
                                url
                            )
                        }
                    }
                }
                2 -> {
                    val adapter = target as SearchAdapter
                    val holder = argument as SuggestionRowViewHolder

                    // A history suggestion is deleted when clicked, and any other suggestion type
                    // is selected. Kinds 1 and 3 follow the same rule for their own holder types.
                    val item = adapter.items.getOrNull(holder.bindingAdapterPosition) ?: return
                    if (item.type == SuggestionType.HISTORY) adapter.onDelete(item.keyword)
                    else adapter.onSelect(item.keyword)
                }
                16 -> {
                    val snackbar = target as Snackbar
                    val listener = argument as View.OnClickListener
                    // The wrapped listener receives the real clicked view.
                    listener.onClick(view)
                    // The listener runs before the snackbar is dismissed; 1 is passed as the
                    // dismiss event, the value Snackbar uses for an action click.
                    // dispatchDismiss is protected: the public dismiss() reports DISMISS_EVENT_MANUAL.
                    snackbar.dismiss()
                }
                11 -> {
                    val adapter = target as GenreAdapter
                    val holder = argument as GenreHolder
                    val state = 1
                    // The adapter position is shifted down by one. Position 1 maps to items[0],
                    // and position 0 gives -1, which the check below rejects.
                    val position = holder.bindingAdapterPosition - state
                    if (position < 0 || position >= adapter.items.size) return
                    val ctx = BaseApplication.mainActivity
                    if (ctx == null || ctx.isDestroyed || ctx.isFinishing) return
                    // The same index is used for Genres.getGenres(adapter.type) and adapter.items.
                    // Both lists must line up, and the genre list must be at least as long, or
                    // this lookup throws.
                    val g = Genres.getGenres(adapter.type)[position]
                    // A null or blank keyword falls back to the url of the adapter item at the
                    // same index.
                    var fullUrl = g.keyword ?: ""
                    if (fullUrl.isBlank()) {
                        fullUrl = adapter.items[position].url
                    }
                    // genreTop always downloads from the radio URL. Genres with category "r"
                    // download their own URL, and all other genres open a genre search.
                    if (g == Genres.genreTop) PlaylistHelper.downloadFile(
                        YoutubeConfig.getRadioUrl(),
                        ctx.getString(g.genreId)
                    )
                    else if (g.category == "r") PlaylistHelper.downloadFile(fullUrl, ctx.getString(g.genreId))
                    else SearchLauncher.openGenreSearch(g.nameCode, fullUrl)
                }
                1 -> {
                    val adapter = target as SearchAdapter
                    val holder = argument as SuggestionViewHolder

                    val item =
                        adapter.items.getOrNull(holder.bindingAdapterPosition) ?: return
                    if (item.type == SuggestionType.HISTORY) adapter.onDelete(item.keyword)
                    else adapter.onSelect(item.keyword)
                }
                13 -> {
                    val adapter = target as TrackListAdapter
                    val position = argument as Ref.IntRef

                    val ctx = BaseApplication.mainActivity
                    if (ctx == null || ctx.isDestroyed || ctx.isFinishing) return
                    val pos = position.element
                    // The flag is set before the empty-URL return and before the fetch. Every
                    // later click on this adapter does nothing, even when no fetch started or the
                    // fetch failed.
                    if (!adapter.recommendationsRequested) {
                        adapter.recommendationsRequested = true
                        DialogHelper.postToastRes(ctx, R.string.recommendations_search, 0)
                        // The non-blank urlIds already in the playlist are handed to the task.
                        // Duplicates collapse in the HashSet.
                        val ssets = HashSet<String>()
                        for (track in adapter.playlist.tracks) {
                            if (!track.urlId.isBlank()) ssets.add(track.urlId)
                        }
                        val track = adapter.trackAt(pos)
                        if (track.isUrlEmpty) return
                        adapter.fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                            FetchTracksTask(track, ctx, adapter, ssets, pos).run()
                        }
                    }
                }
                6 -> {
                    val adapter = target as FeedAdapter
                    val holder = argument as FeedViewHolder

                    val ctx = BaseApplication.mainActivity
                    if (ctx == null || ctx.isDestroyed || ctx.isFinishing) return
                    val pos = holder.bindingAdapterPosition
                    if (pos < 0 || pos >= adapter.items.size) return
                    // Every feed item must be a MediaItem2, or this cast throws.
                    val item = adapter.items[pos] as MediaItem2
                    // The tags are checked in order. Items with a genre-base URL open the URL
                    // screen, and any other urlId is searched or opened as a URL.
                    if (item.tags == "top_by_country") SearchLauncher.openTopChart()
                    else if (item.tags == "trending_by_country") SearchLauncher.openTrending()
                    else if (item.tags == "more") ctx.openDownloads()
                    else if (item.urlId.startsWith(AppConfig.genreBaseUrl)) SearchLauncher.openUrlScreenDefaults(
                        item.urlId,
                        item.title,
                        39600000L
                    )
                    else SearchLauncher.searchOrOpenUrl(item.urlId)
                }
                8 -> {
                    val adapter = target as PopularAdapter
                    val holder = argument as PopularCellHolder

                    val ctx = BaseApplication.mainActivity
                    if (ctx == null) return
                    // This adds MediaUtils.isContextAlive to the null check in place of the
                    // destroyed/finishing test used in other branches.
                    if (!MediaUtils.isContextAlive(ctx)) return
                    val position = holder.bindingAdapterPosition
                    // position > lastIndex is the same test as position >= size.
                    if (position < 0 || position > adapter.items.lastIndex) return
                    val item = adapter.items[position] as MediaItem2
                    // The branches are tested top to bottom and the first matching tag wins. An
                    // item with an unmatched tag and a blank urlId does nothing.
                    when {
                        item.tags == "yt_top" -> {
                            val ctx = BaseApplication.mainActivity
                            if (ctx != null && !ctx.isDestroyed && !ctx.isFinishing) {
                                val trendingUrl = PlaylistHelper.getTrendingUrl()
                                val title = ctx.getString(R.string.top_hits)
                                SearchLauncher.openUrlScreenDefaults(trendingUrl, title)
                            }
                        }

                        item.tags == "more" -> SearchLauncher.openTopHits()

                        item.tags == "radio" -> {
                            val url = YoutubeConfig.getRadioUrl()
                            val name = ctx.getString(R.string.top_hits)
                            PlaylistHelper.downloadFile(url, name)
                        }

                        item.tags == "yt_trending_music" -> {
                            val country = LocaleUtils.getCountryCode()
                            // The lookup falls back to the "us" entry when the device's country
                            // has no id. If that is missing too, an empty id is passed on.
                            var playlistId = PlaylistHelper.trendingPlaylistIds[country] ?: ""
                            if (playlistId.isBlank()) {
                                playlistId = PlaylistHelper.trendingPlaylistIds["us"] ?: ""
                            }
                            // openYoutubePlaylist takes the playlist id itself.
                            val url = playlistId
                            val title = BaseApplication.mainActivity?.getString(R.string.trending) ?: ""
                            SearchLauncher.openYoutubePlaylist(url, false, title)
                        }

                        item.tags == "spotify_top" -> SearchLauncher.openKeywordPlaylistDefault(
                            "spotify",
                            false,
                            PopularAdapter.buildSpotifyTitle(
                                ctx
                            )
                        )

                        item.tags == "yt_movies_playlists" -> SearchLauncher.openKeywordPlaylist(
                            MediaTextUtils.buildSuffixLabel(ctx, item, true, true),
                            ctx.getString(R.string.genre_movies)
                        )

                        item.tags == "yt_movies" -> SearchLauncher.openPlaylistByKeyword(
                            MediaTextUtils.buildSuffixLabel(ctx, item, false, true)
                        )

                        item.tags == "yt_common" -> SearchLauncher.openPlaylistByKeyword(
                            MediaTextUtils.buildSuffixLabel(ctx, item, false, false)
                        )

                        item.tags == "tiktok_top" -> SearchLauncher.openPlaylistByKeyword("tiktok${ctx.getString(R.string.adult_videos)}")

                        item.tags == "atplayer_releases" -> SearchLauncher.openYoutubePlaylist(
                            item.urlId,
                            false,
                            item.title,
                            39600000L
                        )

                        item.tags == "yt_new_music_of_today" -> {
                            val ctx = BaseApplication.mainActivity
                            if (ctx == null || ctx.isDestroyed || ctx.isFinishing) return
                            // StartupTracksLoader blocks, so it runs on IO inside the activity's
                            // lifecycleScope and is cancelled when the activity is destroyed.
                            ctx.lifecycleScope.launch(Dispatchers.IO) { StartupTracksLoader(ctx).run() }
                        }

                        // This catches every tag not listed above, as long as the item has a
                        // urlId.
                        !item.urlId.isBlank() -> SearchLauncher.openYoutubePlaylist(
                            item.urlId,
                            false,
                            item.title,
                            39600000L
                        )
                    }
                }
                9 -> {
                    val adapter = target as HomeTracksAdapter
                    val holder = argument as HomeTrackHolder

                    val ctx = BaseApplication.mainActivity
                    if (ctx == null || ctx.isDestroyed || ctx.isFinishing) return
                    BaseApplication.mainActivity?.let {
                        // A PlayTrackLambda is used directly as the coroutine block, with the
                        // adapter and holder it needs to find and play the track.
                        it.lifecycleScope.launch(Dispatchers.IO, block = PlayTrackLambda(adapter, holder, null))
                    }
                }
                3 -> {
                    val adapter = target as SearchAdapter
                    val holder = argument as SuggestionChipViewHolder

                    val position = holder.bindingAdapterPosition
                    val item = adapter.items.getOrNull(position) ?: return
                    if (item.type == SuggestionType.HISTORY) adapter.onDelete(item.keyword)
                    else adapter.onSelect(item.keyword)
                }
                4 -> {
                    val adapter = target as ChatAdapter
                    val message = argument as PromptMessage

                    val repository = adapter
                    val id = message.id
                    val now = System.currentTimeMillis()
                    val text = message.text
                    // The outgoing message reuses the prompt's id and text and is stamped with the
                    // current time in milliseconds.
                    val m = OutgoingMessage(id, text, now)
                    // The message is only appended to the adapter's list; nothing here notifies
                    // the adapter of the insert.
                    repository.messages.add(m)
                }
                10 -> {
                    val adapter = target as HomeHeaderAdapter
                    val textLocation = argument as TextView

                    val ctx = BaseApplication.mainActivity
                    if (ctx == null || ctx.isDestroyed || ctx.isFinishing) return
                    val data = arrayListOf<TitleData>()
                    for (i in LocaleUtils.knownCountries.value) {
                        // Each known country entry is decoded to its abbreviation, which becomes
                        // the dialog item's value, with the localized country name as its title.
                        val abbrev = LocaleUtils.decodeText(i)
                        data.add(TitleData(LocaleUtils.getCountryName(abbrev), abbrev))
                    }
                    if (data.size > 0) {
                        // The entries are sorted with MultiKeyComparator(TitleComparator.ORDER_A,
                        // 4) before being shown.
                        data.sortWith(MultiKeyComparator(TitleComparator.ORDER_A, 4))
                    }
                    if (data.isEmpty()) {
                        DialogHelper.postToastRes(ctx, R.string.invalid_response, 0)
                    } else {
                        // The chosen country is handled by LambdaDispatcher kind 21, which holds
                        // the adapter and the location TextView.
                        val opts = AppUtils.createPlaylistData(
                            data,
                            ctx.getString(R.string.choose_your_country),
                            ctx.getString(R.string.search_countries_c_search_for_countries_by_names),
                            true,
                            LambdaDispatcher(21, adapter, textLocation)
                        )
                        // An empty list never reaches this dialog, because it shows an
                        // invalid-response toast instead.
                        ResultUtils.showDialog(opts, ctx, "")
                    }
                }
                else -> {
                    // Every kind not listed above falls through to here.
                    // The ad SDK's own native-ad view clicks (an SDK that no registry serves) used
                    // the remaining kinds; no app code builds them.
                    throw IllegalArgumentException("ClickHandler kind $kind")
                }
            }
        }
    }
