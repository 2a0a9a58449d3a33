package app.homeslider

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The single home row that holds the whole slider.
 */
class SliderViewHolder(view: View) : RecyclerView.ViewHolder(view)
