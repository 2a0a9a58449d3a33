/*
 * Holds a recycler row's TextView, looked up once by R.id.text when the holder is built.
 */
package app.browse

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R

class TextViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val text: TextView = view.findViewById(R.id.text)
}
