package common

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.at.PushOsnFcmService
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Posted on the main thread for a push message: loads [imageUrl] and then shows the service's
 * notification with it, or without an image when there is none or it fails to load.
 */
class PushImageTask(
    val imageUrl: String?,
    val service: PushOsnFcmService
) : Runnable {

    override fun run() {
        val helper = service.notificationHelper ?: return
        if (imageUrl.isNullOrBlank()) {
            helper.show(null)
            return
        }
        Glide.with(service.applicationContext)
            .asBitmap()
            .load(imageUrl)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    helper.show(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    helper.show(null)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }
}
