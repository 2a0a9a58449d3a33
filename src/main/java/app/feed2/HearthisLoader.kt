/*
 * Parses a first page from urlContent into the given playlist with PodcastLoader, then titles the
 * playlist and sets channelId from the encoded URL bytes. If that page gave tracks, the cover
 * comes from the first track, and up to three more pages, each URL built by
 * MediaTextUtils.nextPageUrl from the last, are appended while fewer than 10 tracks are held.
 * Tracks are finally deduplicated by urlId, keeping the first of each in order.
 */
package app.feed2

import android.content.Context
import app.media3.MediaTextUtils
import app.media3.MediaUtils
import app.playlist.Playlist
import app.track.Track
import app.themes.ServiceLocator

suspend fun HearthisLoader(context: Context, playlist: Playlist, urlContent: String) {
        val parser = PodcastLoader
        var url = urlContent
        parser.parseTracksInto(ServiceLocator.networkHelper().fetchInternal(context, url, true, null), playlist)
        playlist.title = "Hearthis tracks"
        playlist.channelId = MediaUtils.encodeBytes(url.toByteArray(Charsets.UTF_8))
        if (playlist.hasTracks()) {
            playlist.coverArt = playlist.tracks[0].coverArtWeb
            // Fetch next tracks from link as long as we have not reached 10 tracks
            val maxPage = 3
            // For example, a first page of 4 tracks grows to 8, then 12, so the third iteration
            // sees 12 and breaks.
            for (page in 0 until maxPage) {
                if (playlist.tracks.size < 10) {
                    url = MediaTextUtils.nextPageUrl(url)
                    val response = ServiceLocator
                        .networkHelper().fetchInternal(context, url, true, null)
                    parser.parseTracksInto(response, playlist)
                } else {
                    break
                }
            }
        }

        // Remove duplicates
        val uniqueIds: MutableSet<String> = HashSet()
        val uniqueTracks: ArrayList<Track> = ArrayList()
        for (track in playlist.tracks) {
            if (uniqueIds.add(track.urlId)) {
                uniqueTracks.add(track)
            }
        }
        // Replacing the list drops later tracks whose urlId was already seen, since HashSet.add
        // returns false for them.
        playlist.tracks = uniqueTracks

}
