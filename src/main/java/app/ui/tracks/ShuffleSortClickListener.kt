/*
 * Click handler shared by four controls of the tracks page, where action picks the behavior.
 * Actions 0 and 1 shuffle-play the page's current tracks. Any other value opens the sort dialog,
 * which hands the chosen order back to the owning fragment's applySort.
 */
package app.ui.tracks

import android.view.View

import app.dialogs.SortDialogFragment

import app.util.AppHelpers as PlaybackHelper

import app.util.ResultUtils

import com.at.BaseApplication
import com.at.components.options.Options

class ShuffleSortClickListener(
    val owner: TracksPageFragment,
    val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {

        // A null anywhere along this chain leaves an empty list to shuffle.
        val tracks = owner.contentHolder?.adapter?.playlist?.tracks
        when (action) {
            0, 1 -> PlaybackHelper.shufflePlayTracks(tracks.orEmpty())
            2 -> ResultUtils.showDialog(
                SortDialogFragment(Options.localTracksOrder) {
                    owner.applySort(it)
                },
                BaseApplication.mainActivity, ""
            )

            else -> ResultUtils.showDialog(
                SortDialogFragment(Options.localTracksOrder) {
                    owner.applySort(it)
                },
                BaseApplication.mainActivity, ""
            )
        }
    }
}
