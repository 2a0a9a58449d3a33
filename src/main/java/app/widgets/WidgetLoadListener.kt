package app.widgets

import android.appwidget.AppWidgetManager
import android.content.Context
import android.graphics.Bitmap
import android.widget.RemoteViews
import com.at.ui.widgets.WidgetProvider
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Listens to the cover load of one widget: once the cover is loaded, or fails to load, [provider]
 * draws the widget's buttons and title into [remoteViews] and pushes them to [appWidgetId].
 */
class WidgetLoadListener(
    val appWidgetId: Int,
    val appWidgetManager: AppWidgetManager,
    val context: Context,
    val remoteViews: RemoteViews,
    val provider: WidgetProvider
) : RequestListener<Bitmap> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Bitmap>,
        isFirstResource: Boolean
    ): Boolean {
        provider.updateViews(context, appWidgetManager, appWidgetId, remoteViews)
        // false lets the target show the placeholder.
        return false
    }

    override fun onResourceReady(
        resource: Bitmap,
        model: Any,
        target: Target<Bitmap>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        provider.updateViews(context, appWidgetManager, appWidgetId, remoteViews)
        // false lets the target push the bitmap into the widget.
        return false
    }
}
