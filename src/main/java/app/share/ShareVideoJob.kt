/*
 * Turns a shared video id into a Track built from fetched video info and syncs it. It then queues
 * the track, loads and opens it as a one-track playlist, and logs where the share came from.
 */
package app.share

import app.actions2.Analytics
import app.actions2.CrashReporter
import app.actions2.PlaybackController
import app.database.TrackSyncTask
import app.media3.MediaTextUtils
import app.media3.ResourceKeys
import app.media3.YoutubeConfig
import app.playlist.Playlist
import app.themes.ServiceLocator
import app.track.Track
import com.at.MainActivity
import org.json.JSONObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class ShareVideoJob(private val activity: MainActivity, private val videoId: String, private val sourceUrl: String) {

    suspend fun run() {

        val url = ResourceKeys.videoInfoUrl.value + videoId
        val client = ServiceLocator.networkHelper()
        val output = client.prefetch(url)

        val shareTrack = Track()
        // A blank response ends the job with no track, playback or analytics changes.
        if (output.isBlank()) return
        else {
            try {
                val response = JSONObject(output)
                shareTrack.urlId = videoId

                shareTrack.coverArt = YoutubeConfig.videoUrlBase.value + videoId + YoutubeConfig.coverUrlSuffix()
                val artistTitle = response.optString("title", "")
                // splitArtistTitle returns the title first, then the artist.
                val (title, artist) = MediaTextUtils.splitArtistTitle(artistTitle)
                shareTrack.artist = artist
                shareTrack.title = title
            } catch (e: Exception) {
                CrashReporter.report(e, false)
            }
        }

        // urlId is only assigned after the JSON parses, so a parse failure stops here unless a new
        // Track already has a non-empty urlId.
        if (shareTrack.urlId.isNotEmpty()) {

            val tracks = mutableListOf(shareTrack)
            val playlist = Playlist(tracks = ArrayList(tracks.distinctBy { shareTrack.urlId }))
            // The sync runs on IO and finishes before the track joins the controller's queue.
            withContext(Dispatchers.IO) { TrackSyncTask(activity, playlist, true).run() }
            PlaybackController.playlist.tracks.addAll(tracks)

            delay(500)

            // Play it
            PlaybackController.loadPlaylist(playlist, 1, 0, 0)
            // Opening the playlist touches the UI, so it switches to Main.
            withContext(Dispatchers.Main) { activity.openPlaylist(playlist) }

            // Source paths starting with "/play/yt" log share_from_atplayer, and any other value
            // logs share_from_youtube.
            val groupAction = if (sourceUrl.startsWith("/play/yt")) "share_from_atplayer" else "share_from_youtube"
            Analytics.logEvent(groupAction)

        }

    }

}
