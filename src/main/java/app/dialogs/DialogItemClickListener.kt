/*
 * Handles a row tap in one of three list dialogs, chosen by kind: 0 for adding to a playlist, 1
 * for restoring a backup, and any other value for a generic selection. Each branch casts the owner
 * to the matching dialog type, reads the tapped TitleData from that dialog's list, hands it to a
 * callback and dismisses the dialog.
 */
package app.dialogs

import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import atradio.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DialogItemClickListener(val rootView: View, val owner: DialogFragment, val kind: Int) : AdapterView.OnItemClickListener {

    /**
     * Shortcut for the add-to-playlist case, kind 0.
     */
    constructor(dialog: AddToPlaylistDialog, rootDialogView: View): this(rootDialogView, dialog, 0)

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when(kind) {
            0 -> {
                val dialog = owner as AddToPlaylistDialog
                // The callback runs on the IO dispatcher, and the dismiss below runs straight away
                // without waiting for it.
                dialog.coroutineScope.launch(Dispatchers.IO) {
                    val listView = rootView.findViewById<ListView>(R.id.apd_list_items)?: return@launch
                    val selectedItem = listView.getItemAtPosition(position) as TitleData
                    // A row whose data is exactly "p" sends its id as itemId. Any other row sends
                    // it as playlistId. The title goes in playlistTitle either way.
                    if (selectedItem.data.isNotEmpty() && selectedItem.data == "p")
                        dialog.selectionCallback(PlaylistAddRequest(selectedItem.title,"", -1, selectedItem.id))
                    else
                        dialog.selectionCallback(PlaylistAddRequest(selectedItem.title, "", selectedItem.id, -1))
                }
                dialog.dialog?.dismiss()
            }

            1 -> {
                val dialog = owner as RestoreBackupDialogFragment
                RestoreBackupDialogFragment.items.let {
                    val newList: ArrayList<TitleData> = ArrayList()
                    // pendingItems is replaced, not appended to, so the callback gets a list that
                    // holds only this row.
                    RestoreBackupDialogFragment.pendingItems = newList
                    val listView = rootView.findViewById<ListView>(R.id.rb_list_items)
                    val selectedItem = listView.getItemAtPosition(position) as TitleData
                    RestoreBackupDialogFragment.pendingItems.add(selectedItem)
                    RestoreBackupDialogFragment.restoreCallback?.let { it1 ->
                        it1(RestoreBackupDialogFragment.pendingItems)
                    }
                    dialog.dialog?.dismiss()
                }
            }
            else -> {
                val dialog = owner as SelectListDialogFragment
                SelectListDialogFragment.caption.let {
                    val selection: ArrayList<TitleData> = ArrayList()
                    val listView = rootView.findViewById<ListView>(R.id.sl_list_items)
                    val selectedItem = listView.getItemAtPosition(position) as TitleData
                    selection.add(selectedItem)
                    SelectListDialogFragment.selectCallback?.let { it1 -> it1(selection) }
                    // Clearing the callback after one call means later taps reach no callback
                    // until a new one is set.
                    SelectListDialogFragment.selectCallback = null
                }
                dialog.dialog?.dismiss()
            }
        }
    }

}
