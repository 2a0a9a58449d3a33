package home

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R

/**
 * The title row above the popular tiles, with its three home actions: search (kind 0), identify
 * (1) and lyrics (2).
 */
class PopularHeaderHolder(val adapter: PopularHeaderAdapter, view: View) : RecyclerView.ViewHolder(view) {
    init {
        listOf(R.id.php_search, R.id.php_identify, R.id.php_lyrics).forEachIndexed { kind, id ->
            view.findViewById<View>(id).setOnClickListener(HomeActionListener(adapter, kind))
        }
    }
}
