/*
 * Finds or creates the playlist for an id, then starts playback of it on the main thread.
 */
package app.search

import app.database.PlaylistRepository
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadPlaylist(
    activity: MainActivity,
    id: String,
    sourceType: Int,
    fallbackTitle: String,
    ttlMs: Long,
    shuffle: Boolean,
    showRemoveButtons: Boolean,
    autoPlay: Boolean
) {
    // A playlist id of -1 marks a playlist that is not stored yet. Only then are its provider id
    // and type set from the arguments.
    val playlist = PlaylistRepository.findOrCreateByYoutubeId(activity, id)
    // Not stored yet: remember where it came from
    if (playlist.id == -1L) {
        playlist.providerId = id
        playlist.type = sourceType
    }

    withContext(Dispatchers.Main) {
        StartPlaybackCoroutine(activity, fallbackTitle, playlist, id, ttlMs, shuffle, showRemoveButtons, autoPlay).run()
    }
}
