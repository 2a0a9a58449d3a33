package app.dialog.playlist

import app.playlist.Playlist
import org.json.JSONException
import org.json.JSONObject

/**
 * One page of a YouTube Data API list request. pageToken is the token the page is asked for with,
 * and after parseItems the token of the next page ("" on the last page). kind 0 lists the user's
 * playlists. The playlists are the user's own kind (type 0), as the playlists tab lists them once imported.
 */
class PageRequest(val kind: Int = 0) {
    var pageToken = ""

    /**
     * Reads a channels or playlists list response. A playlists item gives its id, title and default
     * thumbnail; a channels item gives each of its related playlists (likes, uploads, ...) under
     * that name.
     */
    @Throws(JSONException::class)
    fun parseItems(json: String): ArrayList<Playlist> {
        val playlists = ArrayList<Playlist>()
        val root = JSONObject(json)
        pageToken = root.optString("nextPageToken", "")
        val items = root.optJSONArray("items") ?: return playlists
        for (i in 0 until items.length()) {
            val item = items.getJSONObject(i)
            val snippet = item.optJSONObject("snippet")
            if (snippet != null) {
                playlists.add(Playlist().apply {
                    type = 0
                    providerId = item.getString("id")
                    title = snippet.optString("title", "")
                    description = snippet.optString("description", "")
                    coverArt = snippet.optJSONObject("thumbnails")?.optJSONObject("default")?.optString("url", "") ?: ""
                })
            }
            val related = item.optJSONObject("contentDetails")?.optJSONObject("relatedPlaylists") ?: continue
            for (name in related.keys()) {
                val id = related.optString(name, "")
                if (id.isNotEmpty()) {
                    playlists.add(Playlist(type = 0, providerId = id, title = name))
                }
            }
        }
        return playlists
    }
}
