/*
 * Pairs a Playlist with a TrackListAdapter, kept as eventSource.
 */
package app.media.playlist

import app.playlist.Playlist
import app.search.TrackListAdapter

class PlaylistSource(val playlist: Playlist, val eventSource: TrackListAdapter)
