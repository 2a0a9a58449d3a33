/*
 * Routes the sort dialog's button clicks by kind. Kind 0 re-reads the selection and refreshes the
 * direction labels, kind 1 applies the sort, and any other value just dismisses the dialog.
 */
package app.dialogs

import android.view.View

class SortButtonClickListener(val dialog: SortDialogFragment, val kind: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when(kind) {
            0 -> {
                dialog.readSortSelection()
                dialog.updateDirectionViews()
            }
            1 -> {
                dialog.dismiss()
                val oldSortOption: Int = dialog.initialSortOption
                dialog.readSortSelection()
                val newSortOption = dialog.sortOption
                // Apply reports a SortResult only when the re-read option differs from the one the
                // dialog opened with, so reapplying the same sort sends nothing.
                if (oldSortOption != newSortOption) {
                    val sr = SortResult().apply {
                        sortOption = newSortOption
                    }
                    dialog.onSortSelected(sr)
                }
            }
            else -> {
                dialog.dismiss()
            }
        }
    }
}
