package app.dialog.playlist

import android.content.Context
import app.alerts.DialogHelper
import app.search.SearchLauncher
import app.share.IntentRouter

/** The id the import-by-URL dialog opens: the playlist id in [text] ([IntentRouter.extractPlaylistId]). */
fun IntentRouter.extractVideoId(text: String, allowLink: Boolean): String = extractPlaylistId(text, allowLink)

/**
 * Opens a YouTube playlist with the default source type (100); the two flags are nextToken and
 * playShuffle, in that order.
 */
fun SearchLauncher.openYoutubePlaylist(ytPlaylistId: String, startPlaying: Boolean, playlistName: String,
                                       cacheTime: Long, nextToken: Boolean, playShuffle: Boolean) {
    openYoutubePlaylist(ytPlaylistId, startPlaying, playlistName, cacheTime, sourceType = 100,
        nextToken = nextToken, playShuffle = playShuffle)
}

/** [PlaylistImporter.onPageLoaded] for a parser's page token, which is null when no page follows. */
fun PlaylistImporter.Companion.onPageLoaded(importer: PlaylistImporter, items: ArrayList<app.track.Track>, nextPageToken: String?) {
    onPageLoaded(importer, items, nextPageToken.orEmpty())
}

/** [DialogHelper.showInputDialog] with every setting given and no suggestion list. */
fun DialogHelper.showInputDialogWithDefaults(context: Context, title: Int, actionText: Int, callback: (String) -> Unit,
                                             lines: Int, existing: String, min: Int, max: Int) {
    showInputDialog(context, title, actionText, callback, lines, existing, min, max, null)
}
