/*
 * Pairs a text label with an image string and optional playlist.
 */
package app.search2

import app.playlist.Playlist

class TextImageItem(val text: String, val image: String, val source: Playlist?)
