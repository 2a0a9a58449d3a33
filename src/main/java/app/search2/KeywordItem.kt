/*
 * One suggestion entry: keyword, kind, thumbnail URL and optional playlist.
 */
package app.search2

import app.playlist.Playlist

class KeywordItem(val keyword: String, val type: SuggestionType, val thumbnail: String = "", val source: Playlist? = null)
