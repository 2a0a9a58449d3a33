/*
 * Pushes browser state into the views. It attaches browserState to the recycler, replaces the path
 * bar's items with the given paths, and binds the home and parent buttons to
 * FolderTabClickListener with indexes 4 and 5. It then labels the home button: "Dropbox" for type
 * 1, otherwise the last name segment of homePath. Finally it decides which of the two buttons to
 * show from where currentPath lies. Because it touches views, BrowserInitCoroutine runs it on the
 * main dispatcher.
 */
package app.browse

import android.view.View
import android.widget.TextView
import atradio.app.R
import java.io.File

class BrowserViewUpdater(
    private val folderList: FolderListFragment,
    private val paths: List<String>
) {
    suspend fun run() {
        val bs = folderList.browserState
        if (bs != null) {
            val rv = folderList.folderRecycler
            rv?.adapter = bs
        }

        val adapter = folderList.pathAdapter
        if (adapter != null) {
            val currentList = paths
            adapter.items.clear()
            adapter.items.addAll(currentList)
            // The whole list is replaced, so a full refresh is signalled rather than per-item
            // changes.
            adapter.notifyDataSetChanged()
        }

        val topBar = folderList.view
        folderList.homeView = topBar?.findViewById(R.id.go_to_home)
        folderList.homeView?.setOnClickListener(FolderTabClickListener(folderList, 4))
        folderList.upView = topBar?.findViewById(R.id.go_to_parent)
        folderList.upView?.setOnClickListener(FolderTabClickListener(folderList, 5))

        val homeName = topBar?.findViewById<TextView>(R.id.home_name)
        if (folderList.foldersType == 1) {
            homeName?.text = "Dropbox"
        } else {
            // An empty homePath leaves the label as it was.
            if (folderList.homePath.isNotEmpty()) {
                val file = File(folderList.homePath)
                homeName?.text = file.name
            }
        }

        // At rootPath the home button shows and the up button follows hasParentFolder. Under home
        // only the home button shows. Anywhere else home hides and up follows hasParentFolder.
        if (folderList.currentPath == folderList.rootPath) {
            folderList.homeView?.visibility = View.VISIBLE
            if (folderList.hasParentFolder()) {
                folderList.upView?.visibility = View.VISIBLE
            } else {
                folderList.upView?.visibility = View.GONE
            }
        } else if (folderList.isUnderHome(folderList.currentPath)) {
            folderList.homeView?.visibility = View.VISIBLE
            folderList.upView?.visibility = View.GONE
        } else {
            folderList.homeView?.visibility = View.GONE
            if (folderList.hasParentFolder()) {
                folderList.upView?.visibility = View.VISIBLE
            } else {
                folderList.upView?.visibility = View.GONE
            }
        }
    }
}
