/*
 * Shows ThemeOption entries as grid cells inflated from theme_recycler_cell, each with a name, a
 * background image and a click handler. The items list is public and filled by the caller. The
 * adapter never calls a notify method itself, so whoever changes items must notify it.
 */
package app.themes

import android.view.LayoutInflater
import android.view.ViewGroup
import app.alerts.ClickHandler
import atradio.app.R
import com.at.BaseApplication
import com.at.ui.themes.ThemeFragment
import com.at.ui.themes.ThemesActivity
import com.bumptech.glide.Glide
import androidx.recyclerview.widget.RecyclerView

class ThemeAdapter(
    val activity: ThemesActivity,
    val fragment: ThemeFragment
): RecyclerView.Adapter<ThemeViewHolder>() {
    val items: MutableList<ThemeOption> = ArrayList()

    override fun getItemCount(): Int {
        return items.size
    }
    override fun onBindViewHolder(
        holder: ThemeViewHolder,
        position: Int
    ) {
        val item = items[position]
        // A set nameId takes priority over name; if mainActivity is null, the text becomes null.
        holder.nameView.text = if(item.nameId != -1)
            BaseApplication.mainActivity?.getText(item.nameId) else item.name
        val backgroundView = holder.backgroundView
        // -1 marks an unset color or resource
        if (item.color != -1) {
            backgroundView.setImageResource(item.color)
        } else if (item.resourceId != -1) {
            // Glide is bound to the application context, so loads follow the app's lifecycle
            // rather than the activity's.
            Glide.with(activity.applicationContext)
                .load(item.resourceId)
                .centerCrop()
                .placeholder(R.drawable.art1)
                .into(backgroundView)
        } else if (item.url.isNotEmpty()) {
            // Whenever ThemeConstants.defaultTheme is set (not -1), that resource is loaded
            // instead of item.url; the url is used only when it is -1.
            val defaultResourceId = ThemeConstants.defaultTheme
            Glide.with(activity.applicationContext)
                .load(if (defaultResourceId != -1) defaultResourceId else item.url)
                .centerCrop()
                .placeholder(R.drawable.art1)
                .into(backgroundView)
        }

        // Each bind sets a new listener, replacing the one left from the cell's previous item.
        holder.itemView.setOnClickListener(
            ClickHandler(
                15, item, this
            )
        )
    }
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ThemeViewHolder {
        return ThemeViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.theme_recycler_cell, parent, false)
        )
    }
}
