/*
 * Holds a RecyclerView row's cover image and the view around it, both looked up by id once when
 * the holder is created.
 */
package app.actions2

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R

class CoverArtViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    @JvmField
    val coverArt: ImageView = view.findViewById(R.id.pi_cover_art)

    @JvmField
    val coverArtHolder: View = view.findViewById(R.id.pi_cover_art_holder)
}
