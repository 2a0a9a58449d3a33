/*
 * Decodes a fallback cover from the app's drawable resources when the holder has none cached, then
 * posts showNotification with that bitmap to the main handler.
 */
package app.player

import android.content.Context
import android.graphics.BitmapFactory
import atradio.app.R
import com.at.BaseApplication

class BitmapLoadAction(
    val holder: PlaybackNotificationReceiver,
    val ctx: Context
) {
    fun execute() {
        if (holder.coverBitmap == null) {
            holder.coverBitmap = BitmapFactory
                .decodeResource(holder.service.resources, R.drawable.all)
        }
        BaseApplication.mainHandler
            .post { holder.showNotification(ctx, holder.coverBitmap) }
    }

}
