/*
 * Looks up a theme cell's name text and background image once per inflated cell, so later binds
 * reuse the views without searching again.
 */
package app.themes

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R

class ThemeViewHolder(
    view: View
) : RecyclerView.ViewHolder(view) {
    val nameView = view.findViewById<TextView>(R.id.name_theme)
    val backgroundView = view.findViewById<ImageView>(R.id.themeBackgraund)
}
