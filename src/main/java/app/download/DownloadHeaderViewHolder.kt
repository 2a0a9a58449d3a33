package app.download

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The genre grid's header row; its title and search button are set up by DownloadHeaderAdapter.
 */
class DownloadHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)
