/*
 * Supplies the single header row shown above the home track lists. All wiring happens once, when
 * the row is created: the two header buttons open top hits, the chat button opens chat, and the
 * country selector gets a ClickHandler built with the country label.
 */
package app.home.tracks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.alerts.ClickHandler
import app.artwork.HomeFragment
import app.media3.LocaleUtils
import atradio.app.R

class HomeHeaderAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    lateinit var listAdapter: HomeFragment

    /**
     * The header is always exactly one row.
     */
    override fun getItemCount(): Int {
        return 1
    }

    override fun getItemViewType(position: Int): Int {
        return 1
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Binding only casts the holder, because every view was set up in onCreateViewHolder and
        // nothing changes per position.
        viewHolder as CountryPickerConstants
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.home_tracks_header_cell, parent, false)
        val holder = CountryPickerConstants(view)
        // Actions 0 and 1 behave the same in HeaderClickListener; both open the top-hits search.
        view.findViewById<View>(R.id.ht_base).setOnClickListener(HeaderClickListener(this, 0))
        view.findViewById<View>(R.id.ht_more).setOnClickListener(HeaderClickListener(this, 1))
        val country = view.findViewById<TextView>(R.id.ht_country_text)
        country.isSelected = true
        // The label is filled once, at creation, so a later country change only shows if
        // ClickHandler updates this TextView itself.
        country.text = LocaleUtils.getCountryDisplayName()
        view.findViewById<View>(R.id.ht_country_selector).setOnClickListener(ClickHandler(10, this, country))
        // Action 2 falls into HeaderClickListener's else branch, which opens chat.
        view.findViewById<View>(R.id.ht_chat).setOnClickListener(HeaderClickListener(this, 2))
        view.findViewById<View>(R.id.ht_sub_title).isVisible = false
        return holder
    }
}
