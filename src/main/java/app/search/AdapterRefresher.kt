/*
 * Hands a playlist to the track list adapter, then makes it redraw every row.
 */
package app.search

import app.playlist.Playlist

fun refreshAdapter(station: Playlist, adapter: TrackListAdapter) {
    val size = station.tracks.size
    adapter.setPlaylistData(station)
    adapter.notifyDataSetChanged()
}
