/*
 * Applies a playlist choice for one track, taking one of three paths from the request: create a
 * new named playlist holding the track, call updateRangeCoroutine for an item when playlistId is
 * -1, or run PlaylistDbInit and start playback in the chosen playlist. Database work runs on
 * DbExecutors.executor through withContext. The toasts, playback start and Options updates run
 * afterwards in the caller's context.
 */
package app.actions2

import atradio.app.R
import com.at.MainActivity
import com.at.components.options.Options
import app.actions.DbExecutors
import app.actions.TransactionBlock
import app.actions.WriteBlock
import app.alerts.DialogHelper
import app.database.PlaylistDbInit
import app.database.PlaylistRepository
import app.database.updateRangeCoroutine
import app.dialogs.PlaylistAddRequest
import app.media3.MediaTextUtils
import app.media3.getLocalizedName
import app.track.Track
import kotlinx.coroutines.withContext

class AddToPlaylistAction(
    private val activity: MainActivity,
    private val track: Track
) {
    suspend operator fun invoke(pending: PlaylistAddRequest) {
        when {
            // This is checked first, so a non-blank name takes this path even when playlistId is
            // -1.
            pending.addedToNewPlaylistWithName.isNotBlank() -> {
                withContext(DbExecutors.executor) { TransactionBlock(activity) {
                    // This runs before track.trackId is read below, inside the same transaction.
                    PlaylistRepository.resolveTrackId(it, track)
                    val playlistName = pending.addedToNewPlaylistWithName
                    val trackId = track.trackId
                    val coverArt = if (track.hasValidUrl) {
                        MediaTextUtils.pickArtwork(track.artistArtWeb, track.displayCoverArt)
                    } else {
                        track.displayCoverArt
                    }
                    PlaylistRepository.createPlaylist(it, playlistName, coverArt)
                    // sqlite_sequence holds the highest AUTOINCREMENT id handed out for the
                    // playlist table, so the track is linked at position 0 to the most recently
                    // inserted playlist row.
                    it.execSQL(
                        """
            insert into playlist_track (playlist_id, track_id, position) values ((select seq from 
                sqlite_sequence where name = 'playlist'), $trackId, 0)            
        """.trimIndent()
                    )
                    PlaylistRepository.updateCurrentTrackCount(it)
                } }
            }
            pending.playlistId == -1L -> {
                val itemId: Long = pending.itemId
                // When itemId is -1 the method returns at once, with no database write and no
                // toast.
                if (itemId == -1L) return
                val playlistName = pending.playlistTitle
                val trackId = track.trackId
                withContext(DbExecutors.executor) { WriteBlock(activity) { it.updateRangeCoroutine(trackId, itemId) } }
                val template = activity.getString(R.string.removed_from)
                DialogHelper.postToastWithStyle(activity, 0,
                    String.format(template, playlistName))
            }
            else -> {
                // The PlaylistDbInit(track) write finishes before playback is started and the
                // toast is shown.
                withContext(DbExecutors.executor) { WriteBlock(activity, PlaylistDbInit(track)) }
                val playlistId = pending.playlistId
                PlaylistRepository.startPlayback(activity, track.trackId, playlistId, track.displayCoverArt)
                val playlistName = pending.playlistTitle
                val template = activity.getString(R.string.added_to)
                val displayName = getLocalizedName(activity, playlistName)
                DialogHelper.postToastWithStyle(activity, 0,
                    String.format(template, displayName))
                MainActivity.handleGenreSelection(activity, playlistName, track)
                Options.lastModifiedPlaylistId = playlistId
                Options.lastModifiedPlaylistName = playlistName
            }
        }
    }
}
