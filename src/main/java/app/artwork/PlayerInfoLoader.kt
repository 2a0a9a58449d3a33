/*
 * Loads the player's playlist for the device's country and retries with the US list when the first
 * load leaves no tracks; both blocking loads run on the IO dispatcher, and the filled Playlist is
 * returned.
 */
package app.artwork

import android.content.Context
import app.feed2.CacheLoader
import app.media3.LocaleUtils
import app.playlist.Playlist
import app.playlist.PlaylistHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadPlayerInfo(context: Context): Playlist {
    val playerInfo = Playlist()
    val countryCode = LocaleUtils.getCountryCodeOrDefault()
    val url = PlaylistHelper.getCountryCodeUrl(countryCode)
    withContext(Dispatchers.IO) { CacheLoader(context, playerInfo, url, "").load() }
    // Fall back to the US list when nothing was loaded for the local country
    if (playerInfo.tracks.isEmpty()) {
        // The same Playlist object is passed again, so this load fills the instance the first
        // attempt left empty.
        withContext(Dispatchers.IO) { CacheLoader(context, playerInfo, PlaylistHelper.getCountryCodeUrl("us"), "").load() }
    }
    return playerInfo
}
