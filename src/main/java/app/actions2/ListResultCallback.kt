/*
 * Receives a list of playlists in one of two modes. Type 0 passes it to PlaylistImporter with the
 * activity's access token. Any other type opens an ImportDialogFragment over a copy of the list,
 * with a new type-0 instance as its callback, so the dialog's result comes back here to be
 * imported.
 */
package app.actions2

import app.dialog.playlist.ImportDialogFragment
import app.dialog.playlist.PlaylistImporter
import app.playlist.Playlist
import com.at.MainActivity
import app.util.ResultUtils
import app.media3.ResultCallback

class ListResultCallback(
    private val activity: MainActivity,
    private val type: Int
) : ResultCallback {
  override fun onResult(list: List<*>) {
    when (type) {
      0 -> {
        val playlists = list as ArrayList<*>
        PlaylistImporter(activity, playlists as ArrayList<Playlist>, activity.accessToken, PlaylistsLoadedCallback(activity)).execute()
      }
      else -> {
        val playlists = list as ArrayList<Playlist>
        val callback = ListResultCallback(activity, 0)
        val dialog = ImportDialogFragment()
        dialog.mainActivity = activity
        dialog.playlists = ArrayList(playlists)
        dialog.callback = callback
        val titles = ArrayList<String>()
        for (playlist in playlists) {
          titles.add(playlist.title)
        }
        ResultUtils.showDialog(dialog, activity, "")
      }
    }
  }
}
