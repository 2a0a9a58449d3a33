/*
 * Handles clicks on snackbar, chat and track-list views, choosing the branch by a and casting the
 * captured values b, c and d to the types that branch expects, so a wrong combination fails with
 * ClassCastException at click time. The largest branch builds the popup menu for a
 * TrackListAdapter row. It inflates track_menu, then shows or hides each item based on the track's
 * kind, the adapter's flags, saved options and the playing track, and passes selection to
 * TrackMenuListener. Every value of a other than 1, 2 and 3 falls into that menu branch.
 */
package com.applovin.impl.adview.activity.b

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.PopupMenu
import atradio.app.R
import app.chat.ChatAdapter
import com.at.BaseApplication
import com.at.components.options.Options
import com.google.android.material.snackbar.Snackbar
import app.actions2.BuildFlags
import app.actions2.CrashReporter
import app.actions2.PlaybackController
import app.audio.util.AppUtil
import kotlin.jvm.internal.Ref
import media.EditMode
import app.media3.MediaTextUtils
import app.media3.MediaUtils
import app.media3.getLocalizedName
import app.search.DelayedRunnable
import app.search.SearchLauncher
import app.search.TrackListAdapter
import app.search.TrackMenuListener
import app.search.TrackViewHolder
import app.search.getTrack
import app.search.listType
import app.track.Track
import app.track.fileName
import app.track.isLiveStream
import app.track.isLocalFile
import app.track.isRecording
import app.tabs.TabConfigHolder

/** Click listener holding three captured values; [a] selects the handler. */
class m_2(@JvmField val a: Int, @JvmField val b: Any, @JvmField val c: Any, @JvmField val d: Any) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (a) {
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val onClick = b as (View) -> Unit
                // Runs the snackbar action with the captured view c, not the clicked view, and
                // then dismisses the snackbar d.
                onClick.invoke(c as View)
                (d as Snackbar).dismiss()
            }
            2 -> {
                val adapter = b as ChatAdapter
                val query1 = c as String
                val query2 = d as String
                val activity = adapter.context as Activity
                // Finishes the chat's activity and returns to the main screen, then opens a
                // keyword playlist from the two strings joined by one space, so "a" and "b" become
                // "a b".
                activity.finish()
                AppUtil.resumeMainFromPip(activity)
                SearchLauncher.openKeywordPlaylistDefault("$query1 $query2", false, null, false, 30)
            }
            3 -> {
                val track = b as Track
                val holder = c as TrackViewHolder
                val adapter = d as TrackListAdapter
                // Plays the track using this row's download button and progress views, passing a
                // DelayedRunnable built from the adapter as the callback.
                MediaUtils.playTrack(BaseApplication.mainActivity, track, holder.download, holder.downloadProgress, DelayedRunnable(adapter, 0))
            }
            else -> {
                val adapter = b as TrackListAdapter
                // The position is read from the shared IntRef only at click time, so any later
                // update to that reference is seen; the same IntRef goes to TrackMenuListener.
                val position = c as Ref.IntRef
                val holder = d as TrackViewHolder
                val mainActivity = BaseApplication.mainActivity
                if (mainActivity != null && !mainActivity.isDestroyed && !mainActivity.isFinishing) {
                    // Anchors to the activity's thumbnail when the adapter asks for it; otherwise
                    // a null clicked view ends the handler without showing a menu.
                    val viewForMenu = if (adapter.useThumbnailAnchor) mainActivity.thumbnailView else view ?: return
                    val popupMenu = PopupMenu(mainActivity, viewForMenu, Gravity.BOTTOM)
                    popupMenu.menuInflater.inflate(R.menu.track_menu, popupMenu.menu)
                    val track = adapter.getTrack(position.element)
                    // Header rows get no menu, because everything below, including show(), is
                    // skipped.
                    if (!track.isHeader()) {
                        val lastPlaylistItem = popupMenu.menu.findItem(R.id.tm_add_to_last_playlist)
                        // The "add to last playlist" item appears only when a last-modified
                        // playlist name is saved, and its title is the add_to text followed by
                        // that playlist's localized name.
                        if (!Options.lastModifiedPlaylistName.isBlank()) {
                            val text = mainActivity.getText(R.string.add_to)
                            val name = getLocalizedName(mainActivity, Options.lastModifiedPlaylistName)
                            lastPlaylistItem.title = "$text $name"
                            lastPlaylistItem.isVisible = true
                        } else {
                            lastPlaylistItem.isVisible = false
                        }
                        val clearHistoryItem = popupMenu.menu.findItem(R.id.tm_clear_search_history)
                        // hideClearHistory takes priority; otherwise list type 6 retitles the item
                        // for watch history and shows it, and any other list type keeps the
                        // visibility from the menu resource.
                        if (adapter.hideClearHistory) {
                            clearHistoryItem.isVisible = false
                        } else if (adapter.listType == 6) {
                            clearHistoryItem.title = mainActivity.getText(R.string.clear_watch_history)
                            clearHistoryItem.isVisible = true
                        }
                        popupMenu.menu.findItem(R.id.tm_split_screen).isVisible = track.isYoutube()
                        // In restricted builds the share item keeps the visibility the menu
                        // resource declares.
                        if (!BuildFlags.isRestricted) {
                            popupMenu.menu.findItem(R.id.tm_share).isVisible = !track.isYoutube()
                        }
                        popupMenu.menu.findItem(R.id.tm_lyrics).isVisible = track.hasLyrics()
                        popupMenu.menu.findItem(R.id.tm_queue).isVisible = adapter.isQueueEnabled()
                        popupMenu.menu.findItem(R.id.tm_alarm).isVisible = track.isLocalFile() || track.isDownloaded()
                        // The alarm and ringtone items share one rule: the track is a local file
                        // or is already downloaded.
                        val canBeRingtone = track.isLocalFile() || track.isDownloaded()
                        popupMenu.menu.findItem(R.id.tm_ringtone).isVisible = canBeRingtone
                        // Only mp3 files can be cut into a ringtone
                        val isMp3: Boolean
                        if (canBeRingtone) {
                            val extension = MediaTextUtils.getFileExtension(track.fileName)
                            // The comparison is exact and case-sensitive, so an extension returned
                            // as ".MP3" leaves the cut item hidden.
                            isMp3 = !extension.isBlank() && extension == ".mp3"
                        } else {
                            isMp3 = false
                        }
                        popupMenu.menu.findItem(R.id.tm_cut_ringtone).isVisible = isMp3
                        // Download is offered only for artist tracks or podcasts that are not
                        // downloaded and whose download status is not 3.
                        popupMenu.menu.findItem(R.id.tm_download).isVisible =
                            (track.isArtistTrack() || track.isPodcast()) && !track.isDownloaded() && track.downloadStatus != 3.toByte()
                        popupMenu.menu.findItem(R.id.tm_delete).isVisible =
                            TabConfigHolder.selectedTab() == R.string.offline_c_application && track.isLocalFile()
                        val isYoutube = track.isYoutube()
                        // The move-to-top and move-to-bottom items need an editable adapter or an
                        // active EditMode.
                        popupMenu.menu.findItem(R.id.tm_top).isVisible = adapter.isEditable || EditMode.isActive()
                        popupMenu.menu.findItem(R.id.tm_bottom).isVisible = adapter.isEditable || EditMode.isActive()
                        popupMenu.menu.findItem(R.id.tm_download_similar).isVisible = isYoutube
                        if (isYoutube) {
                            popupMenu.menu.findItem(R.id.tm_download_similar).title =
                                mainActivity.getString(R.string.download) + ": " + mainActivity.getString(R.string.not_youtube)
                        }
                        // This only ever turns the item on; for other kinds of track it keeps the
                        // visibility from the menu resource.
                        if (track.isPodcastEpisode() || track.isPodcast() || track.isArtistTrack() || track.isYoutube()) {
                            popupMenu.menu.findItem(R.id.tm_go_to_artist).isVisible = true
                        }
                        // Bookmarking is offered only for the track whose id matches the currently
                        // playing track, and never for playlists, albums or channels.
                        popupMenu.menu.findItem(R.id.tm_bookmark).isVisible =
                            track.id == PlaybackController.getCurrentTrack().id && !track.isPlaylist() && !track.isAlbum() && !track.isChannel()
                        // External casting is hidden for artist tracks, live streams, local files,
                        // downloads, recordings, playlists, albums and channels.
                        popupMenu.menu.findItem(R.id.tm_cast_external).isVisible =
                            !track.isArtistTrack() && !track.isLiveStream() && !track.isLocalFile() && !track.isDownloaded() &&
                                !track.isRecording() && !track.isPlaylist() && !track.isAlbum() && !track.isChannel()
                        popupMenu.menu.findItem(R.id.tm_add_podcast_to_playlist).isVisible =
                            track.isPodcast() || track.isPodcastEpisode() || track.isPodcastChannel()
                        popupMenu.menu.findItem(R.id.tm_add_artist_to_playlist).isVisible = track.isArtistTrack()
                        popupMenu.setOnMenuItemClickListener(TrackMenuListener(adapter, holder, track, position, mainActivity))
                        // A failure to show the popup is reported to CrashReporter rather than
                        // thrown.
                        try {
                            popupMenu.show()
                        } catch (e: Exception) {
                            CrashReporter.report(e, false)
                        }
                    }
                }
            }
        }
    }
}
