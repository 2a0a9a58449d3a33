/*
 * Binds a fixed ten-row horizontal menu in a RecyclerView. Each row is a MenuEntry built from
 * function objects (MenuEntryLambda, GenreMenuLambda, TitleSupplier) that are invoked at bind time
 * to produce the image source and title, or to run click actions. onBindViewHolder always wires
 * both click listeners and the header text, but it loads the image and the row title only when the
 * fragment has been assigned and is still alive. TitleSupplier reads back into this adapter
 * through its title field and localizedTitle.
 */
package app.menu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R
import com.at.BaseApplication
import com.bumptech.glide.Glide
import extensions.show
import app.artwork.HomeFragment
import app.actions2.BuildFlags
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import app.media3.LocaleUtils
import app.media3.MediaUtils
import app.media3.dpToPx

class MenuAdapter(
    val context: Context,
) : RecyclerView.Adapter<MenuViewHolder>() {

    /**
     * Must be set by the owner before binding for images and titles to appear; while it is null,
     * only the clicks and header text are bound.
     */
    var fragment: Fragment? = null
    /**
     * 10 dp converted to pixels, used as the corner radius in the Glide transform.
     */
    val spacing = context.dpToPx(10)
    /**
     * Read once when the adapter is constructed; later changes to HomeFragment.headerImageUrl are
     * not seen. TitleSupplier kinds 0 and 3 return this value.
     */
    val title = HomeFragment.headerImageUrl
    /**
     * Ten rows in display order, so the position maps directly to the index. Each entry combines
     * suppliers and actions with a string resource that onBindViewHolder shows as header text. It
     * is built during construction because it passes this to TitleSupplier.
     */
    val items = arrayOf(
        MenuEntry(
            TitleSupplier(this, 0),
            MenuEntryLambda.TOP_RATED_TITLE,
            MenuEntryLambda.OPEN_PLAYER,
            R.string.lyrics,
            MenuEntryLambda.OPEN_LYRICS
        ),
        MenuEntry(
            MenuEntryLambda.TOP_HITS_IMAGE,
            TitleSupplier(this, 1),
            MenuEntryLambda.OPEN_TOP_HITS,
            R.string.sleep_timer,
            MenuEntryLambda.TOP_HITS_SLEEP_TIMER
        ),
        MenuEntry(
            MenuEntryLambda.TRENDING_IMAGE,
            TitleSupplier(this, 2),
            MenuEntryLambda.OPEN_TRENDING,
            R.string.identify_music,
            MenuEntryLambda.IDENTIFY_TRACK
        ),
        MenuEntry(
            MenuEntryLambda.REGGAETON_IMAGE,
            MenuEntryLambda.REGGAETON_TITLE,
            MenuEntryLambda.OPEN_REGGAETON,
            R.string.themes,
            MenuEntryLambda.REGGAETON_THEMES
        ),
        MenuEntry(
            MenuEntryLambda.HIP_HOP_IMAGE,
            MenuEntryLambda.HIP_HOP_TITLE,
            MenuEntryLambda.OPEN_HIP_HOP,
            R.string.radio,
            MenuEntryLambda.OPEN_RADIO
        ),
        MenuEntry(
            MenuEntryLambda.TRANCE_IMAGE,
            MenuEntryLambda.TRANCE_TITLE,
            MenuEntryLambda.OPEN_TRANCE,
            R.string.promote_your_music,
            MenuEntryLambda.PROMOTE_MUSIC
        ),
        MenuEntry(
            MenuEntryLambda.LATIN_IMAGE,
            MenuEntryLambda.LATIN_TITLE,
            MenuEntryLambda.OPEN_LATIN,
            R.string.sleep_timer,
            MenuEntryLambda.LATIN_SLEEP_TIMER
        ),
        MenuEntry(
            MenuEntryLambda.WORKOUT_IMAGE,
            MenuEntryLambda.WORKOUT_TITLE,
            MenuEntryLambda.OPEN_WORKOUT,
            R.string.themes,
            MenuEntryLambda.WORKOUT_THEMES
        ),
        MenuEntry(
            MenuEntryLambda.HOUSE_IMAGE,
            GenreMenuLambda.HOUSE_TITLE,
            GenreMenuLambda.OPEN_HOUSE,
            R.string.sleep_timer,
            GenreMenuLambda.HOUSE_SLEEP_TIMER
        ),
        MenuEntry(
            TitleSupplier(this, 3),
            GenreMenuLambda.LAST_ROW_TITLE,
            GenreMenuLambda.LAST_ROW_OPEN_PLAYER,
            R.string.lyrics,
            GenreMenuLambda.LAST_ROW_OPEN_LYRICS
        ),
    )

    companion object {
        // Resolves the string and appends the region name on a second line when there is one.
        fun localizedTitle(adapter: MenuAdapter, item: Int): String {
            val context: Context? = BaseApplication.mainActivity
            val suffix = context?.getString(item) ?: ""
            val country = LocaleUtils.getCountryDisplayName()
            // A blank or whitespace-only country name leaves the resolved string on its own.
            return if (!country.isBlank()) {
                "$suffix\n$country"
            } else {
                suffix
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Positions run from 0 to 9 and come straight from getItemCount, so items[position] stays in
     * range.
     */
    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        var itemIdx = position
        val cell = items[itemIdx]

        val view = holder.itemView

        // Get the ImageView.
        val imageView = view.findViewById<ImageView>(R.id.image_playlist_item)
        // Tapping the image runs the entry's primary action; tapping the header text runs its
        // secondary action.
        imageView.setOnClickListener(ClickHandler(cell, 0))

        val headerText = view.findViewById<TextView>(R.id.ht_music_assistant_text)
        // titleRes must be a valid string resource, because getString is called without a
        // fallback.
        headerText.text = headerText.context.getString(cell.titleRes)
        headerText.setOnClickListener(ClickHandler(cell, 1))

        val safeFragment = fragment
        // When this check fails, a recycled holder keeps whatever image and title it showed
        // before.
        if (safeFragment != null && MediaUtils.isFragmentAlive(safeFragment)) {

            // The marker is only ever shown here; there is no branch that hides it.
            if (cell.showNonYoutube) {
                view.findViewById<View>(R.id.ivp_non_yt).show()
            }

            // Load the image with Glide, falling back to the charts drawable when there is no image.
            val requestBuilder = Glide.with(safeFragment)
                .load(
                    (cell.image.invoke() as CharSequence)
                        .let { image -> if (image.isBlank()) R.drawable.top_charts else image }
                )
                .dontAnimate()
                .centerCrop()
                .placeholder(BuildFlags.placeholders.random())
                .transform(CenterCrop(), RoundedCorners(spacing))
            requestBuilder
                .into(imageView)

            // Set the text.
            view.findViewById<TextView>(R.id.text_playlist_item).text =
                cell.title.invoke() as CharSequence
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        // attachToRoot is false because RecyclerView attaches the view itself.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.horizontal_scroller_slider_pager_image_cell, parent, false)

        return MenuViewHolder(view!!)
    }
}
