/*
 * Draws and refreshes the player's home-screen widget. Both onUpdate and the custom update
 * broadcast lead to updateWidgets. It reads the current track from PlayerService and builds one
 * RemoteViews per widget id, with button intents, the title and two Glide loads of the cover art:
 * one fitted, one blurred behind it. updateViews separately draws the control icons tinted with
 * titleColor and pushes the views to one widget. WidgetLoadListener is handed this provider, the
 * views and the widget id.
 */
package com.at.ui.widgets

import android.app.Activity
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.media3.SecureUtils
import androidx.appcompat.app.AppCompatDelegate
import app.text.StringUtils
import app.widgets.WidgetLoadListener
import atradio.app.R
import com.at.MainActivity
import com.at.player.PlayerService
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.AppWidgetTarget
import jp.wasabeef.glide.transformations.BlurTransformation

class WidgetProvider : AppWidgetProvider() {

    companion object {
        /**
         * Turns on AppCompat's vector-from-resources support once, when the provider class is
         * initialised.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }

        @JvmStatic
        fun createServicePendingIntent(context: Context, requestCode: Int, action: String): PendingIntent {
            val intent = Intent(context, PlayerService::class.java)
            intent.action = action
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) PendingIntent.getForegroundService(context, requestCode, intent, SecureUtils.flagsModern)!! else PendingIntent.getService(context, requestCode, intent, SecureUtils.flagsModern)!!
        }
    }

    // 0xFF424242, dark grey
    var titleColor = 0xFF424242.toInt()
    /**
     * Draws the four control icons in titleColor, colours the title the same way and sends the
     * views to one widget. The play/pause icon follows PlayerService's stopped flag, and a missing
     * service counts as not stopped.
     */
    fun updateViews(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, tmpRemoteViews: RemoteViews) {

        setIconImage(context, R.drawable.ic_mic_24, R.id.w_identify_music, tmpRemoteViews)

        setIconImage(context, R.drawable.ic_previous_36, R.id.w_previous, tmpRemoteViews)

        setIconImage(context, if (PlayerService.instance?.stopped == true) R.drawable.ic_pause_36 else R.drawable.ic_play_36, R.id.w_play_pause, tmpRemoteViews)

        setIconImage(context, R.drawable.ic_next_36, R.id.w_next, tmpRemoteViews)
        tmpRemoteViews.setTextColor(R.id.w_title, titleColor)
        appWidgetManager.updateAppWidget(appWidgetId, tmpRemoteViews)
    }

    /**
     * RemoteViews cannot carry a Drawable, so the tinted icon is drawn into an ARGB bitmap of its
     * intrinsic size; for example, an icon with an intrinsic size of 96×96 px gives a 96×96
     * bitmap. The drawable needs a positive intrinsic size, or createBitmap throws. If the
     * drawable is missing, the view's image is left unchanged.
     */
    fun setIconImage(context: Context, @Suppress("SameParameterValue") @DrawableRes drawableId: Int, @Suppress("SameParameterValue") @IdRes id: Int, tmpRemoteViews: RemoteViews) {
        val color = titleColor
        // mutate() gives this drawable its own state, so tinting does not recolour other users of
        // the resource. SRC_IN keeps the icon's shape and replaces its colour.
        ResourcesCompat.getDrawable(context.resources, drawableId, context.theme)
            ?.let { DrawableCompat.wrap(it.mutate()) }
            ?.apply { DrawableCompat.setTintMode(this, PorterDuff.Mode.SRC_IN);DrawableCompat.setTint(this, color) }
            ?.let { drawable ->
                val bitmap = Bitmap.createBitmap((drawable.intrinsicWidth * 1.0f).toInt(), (drawable.intrinsicHeight * 1.0f).toInt(), Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                // Without bounds the drawable draws nothing; this stretches it over the whole
                // bitmap.
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
                bitmap
            }
            ?.apply { tmpRemoteViews.setImageViewBitmap(id, this) }
    }

    /**
     * Returns when the player service is not running, so the widgets keep their last content. The
     * track is read once and shared by every widget id.
     */
    fun updateWidgets(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        if (PlayerService.instance == null) return
        val track = PlayerService.getCurrentTrack()
        val title = track.displayTitle
        val defaultCoverImage = track.getCoverArt()
        appWidgetIds.forEach {
            val tmpRemoteViews = RemoteViews(context.packageName, R.layout.widget)

            tmpRemoteViews.setOnClickPendingIntent(R.id.w_previous, createServicePendingIntent(context, 101, "com.atpc.widgets.previous"))
            tmpRemoteViews.setOnClickPendingIntent(R.id.w_play_pause, createServicePendingIntent(context, 102, "com.atpc.widgets.play"))
            tmpRemoteViews.setOnClickPendingIntent(R.id.w_next, createServicePendingIntent(context, 104, "com.atpc.widgets.next"))
            Intent(context, MainActivity::class.java).also { intent ->
                tmpRemoteViews.setOnClickPendingIntent(R.id.w_base, PendingIntent.getActivity(context, 105, intent, SecureUtils.flagsModern))
            }
            // The identify action and request code 106 keep this apart from the base tap's
            // PendingIntent, so the mic opens MainActivity with that action.
            Intent(context, MainActivity::class.java).setAction("identify").also { intent ->
                tmpRemoteViews.setOnClickPendingIntent(R.id.w_identify_music, PendingIntent.getActivity(context, 106, intent, SecureUtils.flagsModern))
            }

            // INVISIBLE rather than GONE keeps the title's space in the layout when the text is
            // empty.
            tmpRemoteViews.setViewVisibility(R.id.w_title, if (StringUtils.isEmptyText(title)) View.INVISIBLE else View.VISIBLE)
            tmpRemoteViews.setTextViewText(R.id.w_title, title)
            // Resolves the context to an Activity when it is one or directly wraps one. Glide
            // rejects loads for a destroyed Activity, so those contexts skip the images, while
            // non-Activity contexts always load.
            val ctxAsActv = if (context is Activity) context else if (context is ContextWrapper && context.baseContext is Activity) context.baseContext as Activity else null
            if (ctxAsActv == null || !(ctxAsActv.isDestroyed || ctxAsActv.isFinishing)) {
                val imageTarget = AppWidgetTarget(context, R.id.w_coverart, tmpRemoteViews, it)
                val blurTransform = BlurTransformation(10, 2)
                val imageOptions = RequestOptions.bitmapTransform(blurTransform)
                // fitCenter within 320×180 shows the whole cover, with art1 shown until it
                // arrives. The small size keeps the bitmap that is sent to the widget light.
                Glide.with(context)
                    .asBitmap()
                    .load(defaultCoverImage)
                    .dontAnimate()
                    .fitCenter()
                    .placeholder(R.drawable.art1)
                    .listener(
                        WidgetLoadListener(
                            it,
                            appWidgetManager,
                            context,
                            tmpRemoteViews,
                            this
                        )
                    )
                    .override(320, 180)
                    .into(imageTarget)

                val blurredImageTarget = AppWidgetTarget(context, R.id.w_background_blur_image, tmpRemoteViews, it)
                // Loads the same image again: centerCrop fills the background view, then
                // imageOptions blurs it, and no listener is attached.
                Glide.with(context)
                    .asBitmap()
                    .load(defaultCoverImage)
                    .dontAnimate()
                    .centerCrop()
                    .placeholder(R.drawable.art1)
                    .apply(imageOptions)
                    .override(320, 180)
                    .into(blurredImageTarget)
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // super passes standard widget broadcasts, such as APPWIDGET_UPDATE, on to onUpdate.
        super.onReceive(context, intent)
        if (context == null || intent == null) return
        @Suppress("SpellCheckingInspection")
        when (intent.action) {
            "com.atpc.widgets.notify.update" -> {
                // Refreshes every placed instance of this provider; if none is placed, the id
                // array is empty and nothing happens.
                val appWidgetManager = AppWidgetManager.getInstance(context)
                val componentName = ComponentName(context, WidgetProvider::class.java)
                val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)!!
                updateWidgets(context, appWidgetManager, appWidgetIds)
            }
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) = updateWidgets(context, appWidgetManager, appWidgetIds)
}
