/*
 * Watches a genre thumbnail load from Glide and treats a bitmap of a set size as a missing image.
 * On failure it leaves handling to Glide. On success it compares the bitmap byte count with a
 * 120x90 four-byte bitmap and checks the bound item's URL against the configured exempt prefix. A
 * match replaces the image with placeholder art and padding, and the image is consumed.
 */
package app.search2

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.media3.AppConfig
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ThumbnailLoadListener(
    private val adapter: SearchAdapter,
    private val position: Int,
    private val activity: MainActivity,
    private val holder: RecyclerView.ViewHolder
) : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        // Returning false lets Glide apply its usual failure handling to the target.
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        var add = false
        // Null when the drawable is not a BitmapDrawable, which never matches the size check.
        val imageUrl = (resource as? BitmapDrawable)?.bitmap?.byteCount
        val item = adapter.items.getOrNull(position)
        // Null when the position is no longer in the list; null counts as not exempt. The prefix
        // match is case-sensitive.
        val exempt = item?.thumbnail?.startsWith(AppConfig.thumbnailExemptPrefix.value, false)

        // A 120x90 bitmap is taken as a missing thumbnail unless its URL is exempt
        if (imageUrl == 120*90*4 && exempt != true) {
            add = true
        }
        if (add) {
            // Posted to the main thread so the view change runs after this callback returns.
            BaseApplication.mainHandler.post {
                val thumbnail = holder.itemView.findViewById<AppCompatImageView>(R.id.spg_thumbnail)
                // Set the thumbnail properties that are currently set in your layout
                thumbnail.setImageResource(R.drawable.art2)
                val padding = activity.resources.getDimensionPixelSize(R.dimen.track_list_pedding)
                thumbnail.setPadding(padding, padding, padding, padding)
            }
            // True tells Glide the resource was handled, so it does not put the bitmap into the
            // view.
            return true
        } else {
            return false
        }
    }

}
