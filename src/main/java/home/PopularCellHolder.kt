/*
 * Holds a popular tile's title text and icon image, found once when the holder is created so each
 * bind reuses them.
 */
package home

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R

class PopularCellHolder(val view: View): RecyclerView.ViewHolder(view) {
    val icon : AppCompatImageView

    val title : TextView

    init {
        title = view.findViewById(R.id.pri_name)
        icon = view.findViewById(R.id.pri_icon)
    }
}
