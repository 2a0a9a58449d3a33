/*
 * Replaces the selected tab's page with a HostFragment whose pending fragment is a
 * FolderListFragment created with parameterFoldersType 1. Nothing happens if the main activity is
 * missing, destroyed or finishing, or if Options.dropbox is empty.
 */
package app.search

import app.tabs.TabConfigHolder
import host.HostFragment
import android.os.Bundle
import app.browse.FolderListFragment
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options

/**
 * Opens the Dropbox folders view.
 */
class DropboxFoldersOpener {

    fun run() {
        val activity = BaseApplication.mainActivity ?: return

        if (!activity.isDestroyed && !activity.isFinishing && Options.dropbox.isNotEmpty()) {

            TabConfigHolder.setTitleRes(R.string.download)
            activity.setActionBarTitle("Dropbox")
            activity.configureToolbarNavigation(true)

            // Create new folder list fragment
            val folderListFragment = FolderListFragment()
            val params = Bundle()
            params.putInt("parameterFoldersType", 1)
            folderListFragment.setArguments(params)

            val page = MainActivity.getPageForSelectedTab()
            // With no page for the selected tab, only the title and toolbar change.
            if (page != null) {
                val host = HostFragment(0)
                host.pendingFragment = folderListFragment
                page.showFragment(host, true)
            }
        }
    }
}
