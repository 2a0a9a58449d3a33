package app.home.tracks

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The holder of the home tracks header (title, country picker, chat and "more"); HomeHeaderAdapter
 * sets up its views when it is created.
 */
class CountryPickerConstants(view: View) : RecyclerView.ViewHolder(view)
