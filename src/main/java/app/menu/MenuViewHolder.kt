package app.menu

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Holder of one menu grid cell; [MenuAdapter] finds its views on every bind. */
class MenuViewHolder(view: View) : RecyclerView.ViewHolder(view)
