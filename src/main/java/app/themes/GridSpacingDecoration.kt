/*
 * Adds equal spacing around the cells of a grid with spanCount columns.
 */
package app.themes

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration(
    private val spanCount: Int,
    private val spacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount

        // The left and right insets split spacing so every gap adds up to spacing, e.g. spanCount
        // 3, spacing 30: column 0 gets 30/10, column 1 gets 20/20, column 2 gets 10/30.
        outRect.left = spacing - column * spacing / spanCount
        outRect.right = (column + 1) * spacing / spanCount
        // Only the first row gets a top inset; every row gets a bottom inset, so rows are also
        // spacing apart.
        if (position < spanCount) {
            outRect.top = spacing
        }
        outRect.bottom = spacing
    }
}
