/*
 * Starts playback of a tapped track from the list fragment. It first chooses the track list and
 * start position: the fragment's own playlist, or for page type 8 the bookmark's source playlist
 * read from the database. These go into Options, then one of three paths runs by page type and
 * collection flag: seek the running player, load the list into PlaybackController, or build a
 * playlist from the track's source. Settings are then saved and, for a valid position, the
 * playback is logged.
 */
package app.search

import app.playlist.Playlist
import app.actions2.PlaybackController
import com.at.MainActivity
import com.at.components.options.Options
import com.at.player.PlayerService
import app.player.PlayerSeekTask
import app.actions.DatabaseReadAction
import app.actions.DbExecutors
import app.database.TrackSyncTask
import app.track.Track
import app.util.AppHelpers
import app.playlist.PlaylistHelper
import app.database.updateTrackTitleCoroutine
import app.config.AppProperties
import app.common.Constants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TrackScrollCoroutine(
    private val pos: Int,
    private val browserState: ListFragment,
    private val track: Track,
    private val activity: MainActivity
) {
    /**
     * Loads and activates a tapped track as the current playing item.
     */
    suspend fun run() {
        // Nothing happens while the adapter reports resultsLoaded.
        if (browserState.adapter.resultsLoaded) return

        var items = ArrayList(browserState.adapter.playlist.tracks)
        var itemPosition = pos
        var sourcePlaylistId: Long = -1
        var startOffset = track.bookmarkPositionMs
        val plt = browserState.adapter.pageType

        // Ordinary pages use the tapped position as is and start playback from zero.
        if (plt != 8) {
                Options.playlistId = browserState.adapter.playlist.id
                Options.positionMs = 0
                Options.playlistPosition = pos
            }
            else {
                Options.playlistId = -1
                sourcePlaylistId = track.bookmarkPlaylistId
                startOffset = track.bookmarkPositionMs

                // A bookmark with a source playlist reads that playlist's tracks through
                // updateTrackTitleCoroutine on the database executor; without one, the track plays
                // alone from its bookmark offset.
                if (sourcePlaylistId != (-1).toLong()) {
                    val bookmarkPlaylist = Playlist(sourcePlaylistId)
                    val selectedTitle = track.title
                    withContext(DbExecutors.executor) {
                        DatabaseReadAction(activity) { it.updateTrackTitleCoroutine(bookmarkPlaylist, "asc") }
                    }
                    items = bookmarkPlaylist.tracks
                    // Without a match the counter ends at the list size, so the last track is chosen
                    var trackCounter = 0
                    // Titles A, B, C with B selected stop the counter at 2, giving position 1; an
                    // empty list gives -1.
                    for (candidate in items) {
                        trackCounter += 1
                        if (candidate.title == selectedTitle) {
                            break
                        }
                    }
                    itemPosition = trackCounter - 1
                } else {
                    items = arrayListOf(track)
                    itemPosition = 0
                    startOffset = track.bookmarkPositionMs
                }

                Options.playlistId = sourcePlaylistId
                Options.positionMs = startOffset
                Options.playlistPosition = itemPosition
            }

        // Page type 7 only seeks the running player to the stored position, and only when the
        // player is ready or connected.
        if (browserState.adapter.pageType == 7) {
            val index = Options.playlistPosition
            if (PlaybackController.player().isReady() || PlaybackController.isConnected(activity)) {
                Options.playlistPosition = index
                if (PlayerService.instance != null) {
                    PlayerService.mainHandler.post(
                        PlayerSeekTask(index)
                    )
                }
            }
        }
        else if (!browserState.adapter.isCollection) {
            // Non-collection pages replace the adapter's tracks with the chosen list and load it
            // at the stored position and offset.
            Options.autoPlay = false
            browserState.adapter.playlist.tracks = items
            PlaybackController.loadPlaylist(browserState.adapter.playlist, 1, Options.playlistPosition, Options.positionMs)
            withContext(Dispatchers.Main) {PlaylistStarter(activity, browserState).run()}

        }
        else {
            // Collections build a new playlist titled after the track's source: tracks from
            // PlaylistHelper followed by the tapped track, synced on IO before loading from the
            // start.
            Options.autoPlay = true
            val artistName = track.sourceName
            val playlist = PlaylistHelper.loadTracks(activity, artistName)
            val tp = Playlist()
            tp.title = track.sourceName
            tp.tracks = ArrayList(playlist + listOf(track))
            withContext(Dispatchers.IO) {
                TrackSyncTask(activity, tp, true).run()
            }
            PlaybackController.loadPlaylist(tp, 1, 0, 0L)
            withContext(Dispatchers.Main) { activity.openPlaylist(tp) }
        }
        AppProperties.save(activity)

        // The range check skips the -1 position that an empty bookmark playlist produces.
        if (items.isNotEmpty() && itemPosition >= 0 && itemPosition < items.size) {
            PlaybackController.update()

            val adapter = browserState.adapter

            val plt2 = adapter.pageType
            val key = adapter.playlist.keyword
            // The hint is the page type, an underscore, then the keyword with the genre prefix and
            // slash removed; page type 3 with keyword "jazz" gives "3_jazz".
            val hint = String.format("%s%s",
                "${plt2}_",
                key.replace(Constants.GENRE_PREFIX + "/", "")
            )
            activity.searchHintUpdate()
            AppHelpers.logTrackPlayback(track, hint)
        }
    }
}
