package common

import android.graphics.Bitmap
import com.at.PushOsnFcmService
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Posted on the main thread for a push message: loads [imageUrl] into the service's image target
 * ([PushNotificationHelper]), which shows the notification with it. With no image, or when it
 * fails to load, the target shows the notification without one.
 */
class PushImageTask(
    val imageUrl: String?,
    val service: PushOsnFcmService
) : Runnable {

    override fun run() {
        val target = service.notificationHelper ?: return
        // The target is a raw Glide target; the load is requested as a bitmap, the type it casts to.
        @Suppress("UNCHECKED_CAST")
        val bitmapTarget = target as Target<Bitmap>
        if (imageUrl.isNullOrBlank()) {
            target.onResourceReady(noBitmap(), null)
            return
        }
        Glide.with(service.applicationContext)
            .asBitmap()
            .load(imageUrl)
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(e: GlideException?, model: Any?, t: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                    target.onResourceReady(noBitmap(), null)
                    return true
                }

                override fun onResourceReady(resource: Bitmap, model: Any, t: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean = false
            })
            .into(bitmapTarget)
    }
}

/**
 * The target reads its bitmap as a plain object and shows the notification without a large icon
 * when it is null; Glide's declaration of that method takes no null, so the null is handed over
 * untyped.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> noBitmap(): T = null as T
