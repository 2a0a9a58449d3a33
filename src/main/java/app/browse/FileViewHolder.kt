/*
 * Holds one file or folder row of the browser list and forwards taps on the whole row to the
 * owning BrowserViewModel's callback, together with the row's adapter position.
 */
package app.browse

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R

class FileViewHolder(
    val owner: BrowserViewModel,
    val view: View
) : RecyclerView.ViewHolder(view), View.OnClickListener {
    val nameText: TextView = itemView.findViewById(R.id.ff_name)
    val moreButton: View = itemView.findViewById(R.id.ff_more)
    val descriptionText: TextView = itemView.findViewById(R.id.ff_description)
    val icon: ImageView = itemView.findViewById(R.id.ff_icon)

    val checkedIcon: View = itemView.findViewById(R.id.ff_checked_icon)
    val fileTypeThumbnail: View = itemView.findViewById(R.id.ff_file_type_thumbnail)
    val fileTypeThumbnailBackground: View = itemView.findViewById(R.id.ff_file_type_thumbnail_background)

    override fun onClick(view: View) {
        val n: Int = this.getAdapterPosition()
        // -1 is RecyclerView.NO_POSITION, which a row reports while it is being removed or before
        // it is laid out, so such taps are dropped.
        if (n != -1) {
            val trackClickCallback: ((View, Int) -> Unit)? = this.owner.callback
            // A null callback means nothing is listening, and the tap is ignored.
            if (trackClickCallback != null) {
                trackClickCallback.invoke(view, n)
            }
        }
    }

    init {
        // The holder registers itself as the row's listener once, when it is created, not on every
        // bind.
        itemView.setOnClickListener(this)
    }
}
