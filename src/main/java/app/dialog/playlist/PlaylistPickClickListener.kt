/*
 * Handles a tap in ImportDialogFragment's list: it adds the tapped Playlist to selectedPlaylists,
 * passes the whole accumulated list to the fragment's callback, and then dismisses the dialog.
 */
package app.dialog.playlist

import android.view.View
import android.widget.AdapterView
import app.actions2.ListResultCallback
import app.playlist.Playlist

class PlaylistPickClickListener(val owner: ImportDialogFragment):AdapterView.OnItemClickListener {
    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        val selected = owner.selectedPlaylists
        selected.add(owner.listView?.getItemAtPosition(position) as Playlist)
        val callback = owner.callback
        if (callback != null) {
            (callback as ListResultCallback).onResult(selected)
        }
        owner.dialog?.dismiss()
    }
}
