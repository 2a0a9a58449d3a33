package app.browse

import android.view.View

/**
 * A tap on a row of the folder browser: a folder row opens that folder, a file row plays the
 * files of the folder shown, starting at the tapped one.
 */
class FolderRowClickCallback(private val folderList: FolderListFragment) : (View, Int) -> Unit {
    override fun invoke(view: View, position: Int) {
        val adapter = folderList.browserState ?: return
        val item = adapter.items.getOrNull(position) ?: return
        if (item.type == ItemKind.FOLDER) {
            folderList.navigateTo(item.path)
        } else {
            adapter.playFromFolder(position, folderList.currentPath)
        }
    }
}
