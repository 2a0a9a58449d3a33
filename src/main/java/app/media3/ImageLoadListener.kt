/*
 * Glide listener for cover art. When a load fails, it hands the URL back to the
 * `CoverArtViewHolder` on the main thread. A successful load is left to Glide's default handling.
 */
package app.media3

import android.graphics.drawable.Drawable
import app.actions2.CoverArtViewHolder
import com.at.BaseApplication
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ImageLoadListener(
    private val imageUrl: String,
    private val callback: CoverArtViewHolder
) : RequestListener<Drawable> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        // The retry runs only while the main activity exists and is not finishing or destroyed, so
        // no view work is posted to a dead screen.
        BaseApplication.mainActivity?.let { activity ->
            if (!activity.isDestroyed && !activity.isFinishing) {
                activity.mainHandler.post {
                    callback.setImage(imageUrl)
                }
            }
        }

        // Returning false leaves the failure to Glide, so its normal error handling on the target
        // still runs.
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // False lets Glide put the drawable into the target itself.
        return false
    }

}
