/*
 * Handles a tap on one entry of a track's popup menu by matching the item id against a chain of
 * menu ids and running the action for the bound track. The remove, top and bottom branches edit
 * the adapter's own playlist by copying its tracks, changing the copy, writing it back and
 * refreshing the adapter. The other branches hand the track to the playback controller, to an
 * activity, or to a coroutine on the IO dispatcher. posInt is a mutable shared reference, and its
 * value is read when the item is clicked, not when the listener is built.
 */
package app.search

import android.view.MenuItem
import android.widget.PopupMenu
import android.widget.Toast
import app.track.Track
import app.actions2.addToPlaylist
import app.actions2.preloadPlaylists
import app.actions2.TrackMenuClickListener
import app.actions2.Analytics
import app.actions2.PlaybackController
import app.actions2.TrackingHelper
import app.alerts.DialogHelper
import app.media3.MediaTextUtils
import app.media3.MediaUtils
import app.media3.showClearHistoryDialog
import app.util.AppHelpers
import app.audio.util.AppUtil.shareTrack
import app.feed2.PlaylistParsers
import app.track.ClickHandler
import app.player.SplitScreen
import app.track.OpenTrackSourceTask
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.ArrayList

class TrackMenuListener(val fragment: TrackListAdapter, val holder: TrackViewHolder, val track: Track, val posInt: Ref.IntRef, val activity: MainActivity) : PopupMenu.OnMenuItemClickListener {
    
    /**
     * Returns true for every item, including ids that match no branch, so the click is always
     * reported as handled.
     */
    override fun onMenuItemClick(item: MenuItem) : Boolean {
        val fragment = fragment
        val holder = holder
        val track = track
        val posInt = posInt
        val activity = activity
        
        // Counted once, before any branch edits the list. The remove, top and bottom branches all
        // use this count from before their own changes.
        val itemCount = fragment.playlist.tracks!!.size
        val menuItem = item.itemId
        if (menuItem == R.id.tm_clear_search_history) {
            val _activity = BaseApplication.mainActivity
            // The dialog is shown only while the global main activity exists and is neither
            // destroyed nor finishing.
            if (_activity != null && !_activity.isDestroyed() && !_activity.isFinishing) {
                _activity.showClearHistoryDialog(true)
            }
        } else if (menuItem == R.id.tm_remove_from_current_playlist) {
            if (itemCount > 0) {
                // The current playback track is recorded before the edit so it can be compared
                // with the removed track below.
                fragment.playingTrack = PlaybackController.getCurrentTrack()
                
                // The edit happens on a copy. The adapter's own list is then cleared and refilled,
                // so the same list object stays in the playlist.
                val playlist = ArrayList(fragment.playlist.tracks)
                // Removal uses the holder's index, while top and bottom use posInt.
                var index = holder.trackIndex
                val track = fragment.trackAt(index)
                // A track with an empty URL is left in place and nothing is refreshed.
                if (!track.isUrlEmpty) {
                    playlist.remove(track)
                    // This is an identity check. isPaginated is set only when the removed track is
                    // the very object recorded as playing and a stop has been requested.
                    if (track === fragment.playingTrack) {
                        if (PlaybackController.isStopRequested) {
                            fragment.isPaginated = true
                        }
                    }
                    val playlistTracks = fragment.playlist.tracks!!
                    playlistTracks.clear()
                    playlistTracks.addAll(playlist)
                    
                    fragment.setPlaylistData(fragment.playlist)
                    // isEmptyPlaylist runs only when the removed row was the first one, and
                    // runAdapterRefresh runs in either case.
                    if (index == 0) {
                        fragment.isEmptyPlaylist()
                    }
                    fragment.runAdapterRefresh()
                }
            }
        } else if (menuItem == R.id.tm_add_to_last_playlist) {
            val mainActivity = BaseApplication.mainActivity
            if (mainActivity != null) {
                // The playlist name is read at click time, before the IO job starts.
                val lastPlaylistName = Options.lastModifiedPlaylistName
                val lifecycleScope = AppHelpers.getLifecycleScope(mainActivity)
                val scope = lifecycleScope
                // The add runs on the IO dispatcher in the main activity's lifecycle scope.
                Analytics.launch(scope, Dispatchers.IO, 0, { addToPlaylist(mainActivity, track, lastPlaylistName) }, 2)
            }
        } else if (menuItem == R.id.tm_add_to_playlist) {
            val mainActivity = BaseApplication.mainActivity
            if (mainActivity != null) {
                mainActivity.downloadTrack(track)
            }
        } else if (menuItem == R.id.tm_add_podcast_to_playlist) {
            // requireActivity throws if the adapter's fragment is not attached to an activity.
            val lifecycleScope = AppHelpers.getLifecycleScope(fragment.fragment.requireActivity())
            val scope = lifecycleScope
            Analytics.launch(scope, Dispatchers.IO, 0, OwnerPodcastTask(track, null), 2)
        } else if (menuItem == R.id.tm_add_artist_to_playlist) {
            val lifecycleScope = AppHelpers.getLifecycleScope(fragment.fragment.requireActivity())
            val scope = lifecycleScope
            Analytics.launch(scope, Dispatchers.IO, 0, OwnerArtistTask(track, null), 2)
        } else if (menuItem == R.id.tm_play_next) {
            val mainActivity = BaseApplication.mainActivity
            // Only playable streams are inserted. The toast, the playlist preload and the main
            // message run only when insertTracksNext reports success.
            if (mainActivity != null && track.isPlayableStream) {
                val tracksToInsert = ArrayList<Track>()
                tracksToInsert.add(track)
                
                if (PlaybackController.insertTracksNext(tracksToInsert)) {
                    DialogHelper.showToast(mainActivity, R.string.will_be_played_next, Toast.LENGTH_SHORT)
                    
                    val lifecycleScope = AppHelpers.getLifecycleScope(mainActivity)
                    val scope = lifecycleScope
                    Analytics.launch(scope, Dispatchers.IO, 0, { preloadPlaylists(mainActivity) }, 2)
                    
                    TrackingHelper.showMainMessage()
                }
            }
        } else if (menuItem == R.id.tm_add_to_queue) {
            val mainActivity = BaseApplication.mainActivity
            if (mainActivity != null) {
                val tracksToAppend = ArrayList<Track>()
                tracksToAppend.add(track)
                
                // On success, the toast text is the added_to format filled with the queue string.
                if (PlaybackController.appendTracks(tracksToAppend)) {
                    val addedToStr = mainActivity.getString(R.string.added_to)
                    val queueStr = mainActivity.getString(R.string.queue)
                    val message = String.format(addedToStr, queueStr)
                    DialogHelper.showToastText(mainActivity, Toast.LENGTH_SHORT, message)
                    
                    TrackingHelper.showMainMessage()
                }
            }
        } else if (menuItem == R.id.tm_top) {
            // Reordering needs at least two tracks, so with one track or none this item does
            // nothing.
            if (itemCount > 1) {
                fragment.playingTrack = PlaybackController.getCurrentTrack()
                
                val playlist = ArrayList(fragment.playlist.tracks)
                // The track is picked by posInt's current value, not by the holder's index.
                val track = fragment.trackAt(posInt.element)
                if (!track.isUrlEmpty) {
                    playlist.remove(track)
                    // Example: [A,B,C] with posInt 2 becomes [C,A,B].
                    playlist.add(0, track)
                    // The reordered copy is passed to replaceContents together with the adapter's
                    // own track list.
                    PlaylistParsers.replaceContents(fragment.playlist.tracks, playlist)
                    
                    fragment.setPlaylistData(fragment.playlist)
                    // Unlike removal, both reorder branches call isEmptyPlaylist every time before
                    // refreshing.
                    fragment.isEmptyPlaylist()
                    fragment.runAdapterRefresh()
                }
            }
        } else if (menuItem == R.id.tm_bottom) {
            if (itemCount > 1) {
                fragment.playingTrack = PlaybackController.getCurrentTrack()
                
                val playlist = ArrayList(fragment.playlist.tracks)
                val track = fragment.trackAt(posInt.element)
                if (!track.isUrlEmpty) {
                    playlist.remove(track)
                    // After the removal the copy holds itemCount - 1 tracks, so inserting at that
                    // index appends the track at the end. Example: [A,B,C] with posInt 0 becomes
                    // [B,C] and then [B,C,A].
                    playlist.add(itemCount - 1, track)
                    PlaylistParsers.replaceContents(fragment.playlist.tracks, playlist)
                    
                    fragment.setPlaylistData(fragment.playlist)
                    fragment.isEmptyPlaylist()
                    fragment.runAdapterRefresh()
                }
            }
        } else if (menuItem == R.id.tm_lyrics) {
            val mainActivity = BaseApplication.mainActivity
            if (mainActivity != null) {
                AppHelpers.showLyrics(mainActivity, track)
            }
        } else if (menuItem == R.id.tm_queue) {
            val mainActivity = BaseApplication.mainActivity
            if (mainActivity != null) {
                mainActivity.toggleQueue()
            }
        } else if (menuItem == R.id.tm_bookmark) {
            val mainActivity = BaseApplication.mainActivity
            if (mainActivity != null) {
                AppHelpers.addBookmark(mainActivity)
            }
        } else if (menuItem == R.id.tm_ringtone) {
            // The ringtone, editor, alarm, similar-download and artist branches use the activity
            // passed to the constructor, not the global main activity.
            activity.setAsRingtone(track)
        } else if (menuItem == R.id.tm_cut_ringtone) {
            activity.openTrackEditor(track)
        } else if (menuItem == R.id.tm_alarm) {
            activity.showSetAlarmDialog(track)
        } else if (menuItem == R.id.tm_download) {
            val mainActivity = BaseApplication.mainActivity
            // The holder's download button and progress views are passed along, so progress is
            // shown on this row.
            val listener = UserChoice(fragment, 1)
            MediaUtils.playTrack(mainActivity, track, holder.download, holder.downloadProgress, listener)
        } else if (menuItem == R.id.tm_download_similar) {
            activity.onTrackSelected(track)
        } else if (menuItem == R.id.tm_go_to_artist) {
            val lifecycleScope = AppHelpers.getLifecycleScope(activity)
            val scope = lifecycleScope
            // This is launched on the main dispatcher directly, not through Analytics.launch like
            // the IO branches.
            scope.launch(Dispatchers.Main) { OpenTrackSourceTask(activity, track).run() }
        } else if (menuItem == R.id.tm_provider_info) {
            // Provider flags are checked in order and the first match wins. Each provider name
            // fills the same description_of_provider format, and the resulting confirm dialog gets
            // a listener tagged with a different number.
            if (track.isSpreaker) {
                val descProvider = activity.getString(R.string.description_of_provider)
                val spreaker = "Spreaker"
                val descMsg = String.format(descProvider, spreaker)
                DialogHelper.showConfirmDialog(activity, descMsg, TrackMenuClickListener(track, activity, 1))
            } else if (track.isAudius) {
                val descProvider = activity.getString(R.string.description_of_provider)
                val audius = "Audius"
                val descMsg = String.format(descProvider, audius)
                DialogHelper.showConfirmDialog(activity, descMsg, TrackMenuClickListener(activity, track, 2))
            } else if (track.isHearthis) {
                val descProvider = activity.getString(R.string.description_of_provider)
                val hearthisAt = "hearthis.at"
                val descMsg = String.format(descProvider, hearthisAt)
                DialogHelper.showConfirmDialog(activity, descMsg, TrackMenuClickListener(track, activity, 3))
            } else if (track.isTuneIn) {
                val descProvider = activity.getString(R.string.description_of_provider)
                val providers = "shoutcast.com and radio-browser.info"
                val descMsg = String.format(descProvider, providers)
                DialogHelper.showConfirmDialog(activity, descMsg, TrackMenuClickListener(track, activity, 4))
            } else if (track.isJamendo) {
                val descProvider = activity.getString(R.string.description_of_provider)
                val jamendo = "jamendo.com"
                val descMsg = String.format(descProvider, jamendo)
                DialogHelper.showConfirmDialog(activity, descMsg, TrackMenuClickListener(track, activity, 5))
            } else if (track.isProvider216 || track.isProvider217 || track.isProvider218) {
                val providedByStr = activity.getString(R.string.provided_by)
                val jamendo = "jamendo.com"
                val providedBy = String.format(providedByStr, jamendo)
                DialogHelper.showMessageDialog(activity, providedBy)
            } else if (track.isYouTube) {
                // joinTrackInfo is called with an empty string between the title and the artist.
                val infoStr = MediaTextUtils.joinTrackInfo(track.title, "", track.artist)
                val ytStr = "YouTube: " + infoStr
                DialogHelper.showMessageDialog(activity, ytStr)
            } else if (track.isPodcast) {
                // When the title is not blank, the text is the base description, then the title
                // label with the artist, then the title label with the title, then the question.
                // When the title is blank, only the base description and the question remain.
                var podcastProvider = activity.getString(R.string.description_of_provider_podcasts)
                if (!track.title.isBlank()) {
                    podcastProvider = podcastProvider + " " + activity.getString(R.string.title) + ": " + track.artist
                }
                val fullTitleStr = if (!track.title.isBlank()) podcastProvider + " " + activity.getString(R.string.title) + ": " + track.title else podcastProvider
                val questionStr = activity.getString(R.string.would_you_like_to_have_more_info)
                val providerPodcasts = fullTitleStr + " " + questionStr
                DialogHelper.showConfirmDialog(activity, providerPodcasts, ClickHandler(0, fragment.fragment, activity, track))
            } else {
                val fsStr = activity.getString(R.string.local_file_system)
                DialogHelper.showMessageDialog(activity, fsStr)
            }
        } else if (menuItem == R.id.tm_cast_external) {
            // Unlike the other IO branches, the scope comes from the adapter's fragment itself,
            // not from an activity.
            val scope = AppHelpers.getLifecycleScope(fragment.fragment)
            Analytics.launch(scope, Dispatchers.IO, 0, CastExternalTask(track, null), 2)
        } else if (menuItem == R.id.tm_delete) {
            // Only temporary tracks are deleted, and for any other track this item does nothing.
            if (track.isTemporaryTrack) {
                MediaUtils.deleteTrack(track)
            }
        } else if (menuItem == R.id.tm_share) {
            shareTrack(track)
        } else if (menuItem == R.id.tm_split_screen) {
            SplitScreen.play(track)
        }
        return true
    }
}
