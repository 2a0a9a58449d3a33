/*
 * Builds and shows the overflow popup for one row, choosing by kind between an offline-page menu
 * and a folder-browser menu. For the offline page the owner is cast to OfflinePageAdapter and
 * clicks go to OfflineItemMenuListener. For the browser the owner is cast to BrowserViewModel, and
 * entries are shown or hidden according to its mode, the row's file extension and whether the file
 * is audio. Both menus relabel the add-to-last-playlist entry from
 * Options.lastModifiedPlaylistName. Browser clicks go to TrackMenuItemClickListener, except for
 * extensionless rows in mode 0, whose popup is handed to MenuSetupLambda on the IO dispatcher.
 */
package app.browse

import android.content.Context
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.library.OfflinePageAdapter
import app.media3.MediaExtensions
import app.media3.MediaTextUtils
import atradio.app.R
import app.library.OfflineItemMenuListener
import com.at.components.options.Options
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.appcompat.widget.PopupMenu as CompatPopupMenu

class ItemMenuClickListener(
    val owner: RecyclerView.Adapter<*>,
    val position: Int,
    val kind: Int
) : View.OnClickListener {
    companion object {
        // Any other kind means the owner is an OfflinePageAdapter
        const val BROWSER: Int = 0
    }

    override fun onClick(view: View) {
        if (this.kind != BROWSER) {
            val offlineAdapter: OfflinePageAdapter = this.owner as OfflinePageAdapter
            val position: Int = this.position
            val context: Context = offlineAdapter.context
            val popup: CompatPopupMenu = CompatPopupMenu(context, view)
            popup.menuInflater.inflate(R.menu.menu_offline_page, popup.menu)
            val lastPlaylistItem: MenuItem = popup.menu.findItem(R.id.mna_add_to_last_playlist)
            val lastModifiedPlaylistName: String = Options.lastModifiedPlaylistName
            // A blank name hides the entry. Otherwise the label is the add_to text, a space, then
            // the name, so a playlist named Road appends " Road".
            if (!lastModifiedPlaylistName.isBlank()) {
                lastPlaylistItem.setTitle(
                    context.getText(R.string.add_to).toString() + " " + lastModifiedPlaylistName
                )
                lastPlaylistItem.setVisible(true)
            } else {
                lastPlaylistItem.setVisible(false)
            }
            popup.setOnMenuItemClickListener(OfflineItemMenuListener(position, offlineAdapter, lastModifiedPlaylistName))
            popup.show()
            return
        }
        val browserViewModel: BrowserViewModel = this.owner as BrowserViewModel
        val items: ArrayList<BrowserItem> = browserViewModel.items
        // An empty list shows no menu at all, since every later step indexes items by position.
        if (items.isEmpty()) {
            return
        }
        val menu: PopupMenu = PopupMenu(browserViewModel.context, view, 8388613)
        menu.menuInflater.inflate(R.menu.menu_folders_page, menu.menu)
        // Both lookups return the same menu item. Its visibility from the mode check below is
        // later overwritten by the last-playlist check, and in mode 0 by the extensionless case.
        val findItem0: MenuItem = menu.menu.findItem(R.id.mnf_add_to_last_playlist)
        val findItem: MenuItem = menu.menu.findItem(R.id.mnf_add_to_last_playlist)
        val mode: Int = browserViewModel.mode
        findItem.setVisible(mode == 1)
        if (mode == 1) {
            // Entries without an extension get no menu in this mode
            if (MediaTextUtils.getFileExtension(items.get(this.position).path).isBlank()) {
                return
            }
        }
        // Mode 1 never offers ignore or delete.
        if (mode == 1) {
            menu.menu.findItem(R.id.mnf_ignore).setVisible(false)
            menu.menu.findItem(R.id.mnf_delete).setVisible(false)
        }
        val isAudio: Boolean
        // Audio detection runs only outside mode 1, so the ringtone, alarm and cut entries stay
        // hidden in that mode.
        if (mode != 1) {
            isAudio = MediaExtensions.isAudioFile(items.get(this.position).path)
        } else {
            isAudio = false
        }
        menu.menu.findItem(R.id.mnf_set_as_ringtone).setVisible(isAudio)
        menu.menu.findItem(R.id.mnf_set_as_alarm).setVisible(isAudio)
        val canCut: Boolean
        // Cutting is offered only for audio whose extension string is exactly ".mp3". Any other
        // extension, or a blank one, hides it.
        if (isAudio) {
            val extension: String = MediaTextUtils.getFileExtension(items.get(this.position).path)
            canCut = !extension.isBlank() && extension == ".mp3"
        } else {
            canCut = false
        }
        menu.menu.findItem(R.id.mnf_cut_ringtone).setVisible(canCut)
        val lastModifiedPlaylistName: String = Options.lastModifiedPlaylistName
        if (!lastModifiedPlaylistName.isBlank()) {
            findItem0.setTitle(
                browserViewModel.context?.getText(R.string.add_to).toString() + " " + lastModifiedPlaylistName
            )
            findItem0.setVisible(true)
        } else {
            findItem0.setVisible(false)
        }
        // In mode 0, audio files lose the download and ignore entries.
        if (mode == 0) {
            if (MediaExtensions.isAudioFile(items.get(this.position).path)) {
                menu.menu.findItem(R.id.mnf_download).setVisible(false)
                menu.menu.findItem(R.id.mnf_ignore).setVisible(false)
            }
        }
        if (mode == 0) {
            // For an extensionless row in mode 0, ignore is the only entry turned on here and the
            // play, playlist, queue, download, share and delete entries are hidden. The popup is
            // then passed to MenuSetupLambda in the fragment's lifecycle scope, and this method
            // neither wires nor shows it.
            if (MediaTextUtils.getFileExtension(items.get(this.position).path).isBlank()) {
                menu.menu.findItem(R.id.mnf_add_to_last_playlist).setVisible(false)
                menu.menu.findItem(R.id.mnf_add_to_playlist).setVisible(false)
                menu.menu.findItem(R.id.mnf_add_to_queue).setVisible(false)
                menu.menu.findItem(R.id.mnf_play).setVisible(false)
                menu.menu.findItem(R.id.mnf_play_next).setVisible(false)
                menu.menu.findItem(R.id.mnf_download).setVisible(false)
                menu.menu.findItem(R.id.mnf_share).setVisible(false)
                menu.menu.findItem(R.id.mnf_ignore).setVisible(true)
                menu.menu.findItem(R.id.mnf_delete).setVisible(false)
                browserViewModel.fragment.lifecycleScope.launch(
                    Dispatchers.IO,
                    block = MenuSetupLambda(browserViewModel, this.position, menu)
                )
                return
            }
        }
        // Every other case handles clicks through TrackMenuItemClickListener, using the same
        // position and the same playlist name that built the label.
        val f1: TrackMenuItemClickListener =
            TrackMenuItemClickListener(browserViewModel, this.position, lastModifiedPlaylistName)
        menu.setOnMenuItemClickListener(f1 as PopupMenu.OnMenuItemClickListener)
        menu.show()
    }
}
