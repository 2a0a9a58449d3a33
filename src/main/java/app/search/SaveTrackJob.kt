/*
 * Starts playback through SearchLauncher with the query, the track title, and the adapter
 * playlist's title, keyword and more-tracks state.
 */
package app.search

import com.at.MainActivity
import app.track.Track

class SaveTrackJob(val activity : MainActivity, val query : String, val track : Track, val fragment : ListFragment) {
    suspend fun invoke() {
        SearchLauncher.startPlaybackCoroutine(activity, query, track.title, fragment.adapter.playlist.title, fragment.adapter.playlist.keyword, fragment.adapter.hasMoreTracks())
    }
}
