/*
 * Maps a click to one action chosen by the viewType fixed at construction, reading the adapter's
 * playlist keyword, selected chip and fragment as needed. Keyword actions do nothing for a blank
 * keyword or when the matching chip is already selected. Track fetches run on the main activity's
 * lifecycle scope on the IO dispatcher, and are skipped when the activity is missing, destroyed or
 * finishing.
 */
package app.search

import app.common.AppUtils
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.actions2.MainActivityTask2
import app.dialogs.SortDialogFragment
import app.util.AppHelpers.Companion.shufflePlayTracks
import app.util.ResultUtils.showDialog
import app.media3.PermissionHelper
import app.media3.ResourceKeys
import app.media3.YoutubeConfig
import com.at.BaseApplication
import com.at.PaywallActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * viewType picks the action; 15 and any unmatched value both play the adapter's current track.
 */
class ClickHandler(
    private val adapter: TrackListAdapter,
    private val viewType: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (viewType) {
            // The cast throws if the adapter's fragment is not a ListFragment.
            0 -> (adapter.fragment as ListFragment).scheduleScrollTo(0)
            1 -> shufflePlayTracks(adapter.playlist.tracks)
            // The sort dialog gets the playlist's current sort order and an AdapterCallback bound
            // to this adapter, and is shown over the main activity.
            2 -> showDialog(
                SortDialogFragment(
                    adapter.playlist.sortOrder,
                    AdapterCallback(
                        adapter,
                        13
                    )
                ), BaseApplication.mainActivity, ""
            )
            3 -> adapter.openSearchDialog()
            4 -> BaseApplication.mainActivity?.showWatchOnYoutubeDialog(false)
            5 -> adapter.openSearchDialog()
            6 -> adapter.searchKeyword(1, 140)
            7 -> BaseApplication.mainActivity?.let { activity ->
                if (activity.isDestroyed || activity.isFinishing) return@let
                val rationale = MainActivityTask2(activity, 6)
                // The keyword is opened only when requestStoragePermission returns true; otherwise
                // the click does nothing more.
                if (PermissionHelper.requestStoragePermission(
                        activity,
                        rationale
                    )
                ) {
                    val keyword = adapter.playlist.keyword
                    // Nothing opens for a blank keyword or while chip 6 is selected.
                    if (!keyword.isBlank() && adapter.selectedChip != 6) {
                        SearchLauncher.openEndlessKeyword(keyword)
                    }
                }

            }
            8 -> adapter.openYoutubeSearchWeb()
            9 -> adapter.openYoutubeSearchWeb()
            10 -> {
                val k = adapter.playlist.keyword
                if (!k.isBlank() && adapter.selectedChip != 3) {
                    SearchLauncher.openPlaylistByKeyword(k)
                }
            }
            11 -> {
                val keyword = adapter.playlist.keyword
                if (!keyword.isBlank() && adapter.selectedChip != 4) {
                    // stripMusicSuffix runs before lastQuery is set and before the keyword is read
                    // again into query.
                    if (adapter.hideAds) {
                        adapter.stripMusicSuffix()
                    }
                    // lastQuery is built from the cached prefix, separator and suffix config
                    // values, not from the keyword; case 12 does the same with the fresh values.
                    BaseApplication.lastQuery =
                        YoutubeConfig.cachedSearchPrefix.value + ResourceKeys.searchSeparator.value +
                                YoutubeConfig.cachedSearchSuffix.value
                    // Read again, the suffix may have been stripped above
                    val query = adapter.playlist.keyword
                    BaseApplication.mainActivity?.let { activity ->
                        if (activity.isDestroyed || activity.isFinishing) return@let
                        activity.lifecycleScope.launch(Dispatchers.IO) {
                            // FetchTrackJob is invoked directly inside the IO coroutine; this
                            // cached variant passes 39600000L where the fresh one below passes 0L.
                            FetchTrackJob(activity, query, 120, 39600000L, false)()
                        }
                    }
                }
            }
            12 -> {
                val keyword = adapter.playlist.keyword
                if (!keyword.isBlank() && adapter.selectedChip != 5) {
                    BaseApplication.lastQuery =
                        YoutubeConfig.freshSearchPrefix.value + ResourceKeys.searchSeparator.value +
                                YoutubeConfig.freshSearchSuffix.value
                    val query = adapter.playlist.keyword
                    BaseApplication.mainActivity?.let { activity ->
                        if (activity.isDestroyed || activity.isFinishing) return@let
                        activity.lifecycleScope.launch(Dispatchers.IO) {
                            FetchTrackJob(activity, query, 121, 0L, false)()
                        }
                    }
                }
            }
            13 -> adapter.searchKeyword(7, 141)
            // The paywall opens with the application context and is skipped when the fragment has
            // no context.
            14 -> adapter.fragment.context?.applicationContext?.let {
                AppUtils.openPaywall(it, "feed", false, false)
            }
            15 -> TrackListAdapter.playCurrentTrack(adapter)
            else -> TrackListAdapter.playCurrentTrack(adapter)
        }
    }
}
