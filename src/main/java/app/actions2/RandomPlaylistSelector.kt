/*
 * Sets the home header image from a random early track of a playlist. If the playback playlist has
 * no tracks, it adopts this playlist and starts the shared state.
 */
package app.actions2

import com.at.BaseApplication
import app.artwork.HomeFragment
import app.playlist.Playlist
import java.util.Random

class RandomPlaylistSelector(
    private val playlistStore: Playlist
) {
    suspend operator fun invoke() {
        if (!playlistStore.hasTracks()) return
        if (playlistStore.tracks.isNotEmpty()) {
            // Header image comes from a random track among the first 26
            val list = playlistStore.tracks
            var index = 0
            if (list.isNotEmpty()) {
                // The index is drawn from 0 to min(size, 26) - 1, so 10 tracks give 0..9 and 40
                // tracks give 0..25.
                val maxIndex = if (list.size < 26) list.size - 1 else 25
                if (maxIndex >= 0) {
                    index = Random().nextInt(maxIndex + 1)
                }
            }
            HomeFragment.headerImageUrl = list[index].getCoverArt()
        }
        if (PlaybackController.playlist.hasNoTracks()) {
            PlaybackController.playlist = playlistStore
            val sharedState = BaseApplication.sharedState
            // hasStarted is set before start() runs.
            BaseApplication.hasStarted = true
            sharedState.start()
        }
    }
}
