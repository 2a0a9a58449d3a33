/*
 * Handles clicks on the folder list's controls, choosing the action by kind. Kinds 0 and 1 publish
 * the selected tracks, kinds 2 and 3 open the sort dialog on the local track order, kind 4 returns
 * to the previous path, and any other value moves up one directory.
 */
package app.browse

import android.view.View
import app.util.ResultUtils
import app.dialogs.SortDialogFragment
import com.at.BaseApplication
import com.at.components.options.Options
import java.io.File

class FolderTabClickListener(
    val owner: FolderListFragment,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                owner.publishSelectedTracks()
            }

            1 -> {
                owner.publishSelectedTracks()
            }

            2 -> {
                ResultUtils.showDialog(
                    SortDialogFragment(
                        Options.localTracksOrder,
                        FolderSelectionCallback(owner, 1)
                    ), BaseApplication.mainActivity, ""
                )
            }

            3 -> {
                ResultUtils.showDialog(
                    SortDialogFragment(
                        Options.localTracksOrder,
                        FolderSelectionCallback(owner, 1)
                    ), BaseApplication.mainActivity, ""
                )
            }

            4 -> {
                owner.navigateTo(owner.previousPath)
            }

            else -> {
                // Stops at the top: a parent of "/" (as from /music) or no parent at all (as from
                // "/") leaves the list where it is.
                val parent = File(owner.currentPath).parent
                if (parent != null && parent != "/") {
                    parent[parent.length - 1]
                    owner.navigateTo(parent)
                }
            }
        }
    }
}
