/*
 * Serves as the callback for two kinds of event, chosen by index. Index 0 takes a path string from
 * the path bar and navigates to it. The path is joined to homePath when basePath is empty, and to
 * basePath's parent otherwise. Any other index takes a sort result, stores it as the local track
 * order, saves the options, and reruns BrowserInitCoroutine on the main activity's lifecycle scope
 * to rebuild the list.
 */
package app.browse

import androidx.lifecycle.lifecycleScope
import app.settings.OptionsPersister
import app.dialogs.SortResult as OptionsResult
import com.at.BaseApplication
import com.at.components.options.Options
import java.io.File
import kotlinx.coroutines.launch

class FolderSelectionCallback(private val folderList: FolderListFragment, private val index: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (index) {
            0 -> {
                var path = value as String
                if (path == "storage/") {
                    path = "emulated/"
                }
                if (folderList.basePath.isEmpty()) {
                    // For example, homePath "/sdcard" and path "Music/" give "/sdcard/Music/". A
                    // homePath that already ends in a slash gets no second one.
                    val sb = StringBuilder(folderList.homePath)
                    val homePath = folderList.homePath
                    if (homePath.isNotEmpty() && sb[sb.length - 1] != '/') {
                        sb.append("/")
                    }
                    // For type 1 a slash is added even when homePath is empty, so "" with path
                    // "Apps" navigates to "/Apps".
                    if (folderList.foldersType == 1 && !sb.endsWith("/")) {
                        sb.append("/")
                    }
                    sb.append(path)
                    folderList.navigateTo(sb.toString())
                } else {
                    // For example, basePath "/a/b" has parent "/a" and gives "/a/Music". A null
                    // parent or a parent of "/" gives "/Music".
                    val sb = File(folderList.basePath).parent
                    if (sb == null || sb == "/") {
                        folderList.navigateTo("/".plus(path))
                    } else {
                        folderList.navigateTo("$sb/$path")
                    }
                }
            }
            else -> {
                val result = value as OptionsResult
                // The new order is set and saved before the list is rebuilt below.
                Options.localTracksOrder = result.sortOption
                folderList.context?.let {
                    OptionsPersister.saveProperties(it)
                }
                folderList.updateSortLabel()
                BaseApplication.mainActivity?.let {
                    it.lifecycleScope.launch {
                        BrowserInitCoroutine(folderList, it).run()
                    }
                }
            }
        }
    }
}
