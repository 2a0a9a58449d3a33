/*
 * Supplies one of several display values (strings, date helpers, a drawable, image-load options,
 * ratios, font descriptors, a layout-direction flag) as a zero-argument function picked by an
 * integer index. The companion object pre-builds one instance for each index from 0 to 18, so
 * callers can hand a ready-made instance wherever a `Function0` is expected. `invoke` sends
 * indices 0–8 through `text()`, 16 and 17 through `createDescriptor()`, and builds the rest
 * inline. Nothing is cached, so each call computes its value again.
 */
package app.media3

import android.text.TextUtils
import app.core.AppContext
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import androidx.compose.ui.text.font.DeviceFontFamilyName
import com.bumptech.glide.request.RequestOptions
import kotlin.jvm.internal.Lambda

class DisplayValueSupplier(val index: Int): Lambda<Any?>(0), Function0<Any?> {

    /**
     * Only index 16 reads `configLowerO2`; every other index, including 17, reads `configLowerN2`.
     * The cast throws `ClassCastException` if the config value is not a String.
     */
    fun createDescriptor(): DeviceFontFamilyName {
        val output = when(index) {
            16 -> DeviceFontFamilyName(AppConfig.configLowerO2.value as String)
            else -> DeviceFontFamilyName(AppConfig.configLowerN2.value as String)
        }
        return output
    }

    companion object { 

        @JvmField
        val configValue77 = DisplayValueSupplier(0)
        
        @JvmField
        val configValue78 = DisplayValueSupplier(1)
        
        @JvmField
        val configValue90 = DisplayValueSupplier(2)
        
        @JvmField
        val configValue112 = DisplayValueSupplier(3)
        
        @JvmField
        val configValue113 = DisplayValueSupplier(4)
        
        @JvmField
        val configValue115 = DisplayValueSupplier(5)
        
        @JvmField
        val configValue116 = DisplayValueSupplier(6)
        
        @JvmField
        val configValue118 = DisplayValueSupplier(7)
        
        @JvmField
        val configValue174 = DisplayValueSupplier(8)
        
        @JvmField
        val calendar = DisplayValueSupplier(9)
        
        @JvmField
        val isoDateFormat = DisplayValueSupplier(10)
        
        @JvmField
        val dateFormat = DisplayValueSupplier(11)
        
        @JvmField
        val youtubeCoverArtDrawable = DisplayValueSupplier(12)
        
        @JvmField
        val bitmapTransformOptions = DisplayValueSupplier(13)
        
        @JvmField
        val narrowAspectRatio = DisplayValueSupplier(14)
        
        @JvmField
        val wideAspectRatio = DisplayValueSupplier(15)
        
        @JvmField
        val primaryDescriptor = DisplayValueSupplier(16)
        
        @JvmField
        val defaultDescriptor = DisplayValueSupplier(17)
        
        @JvmField
        val isRtl = DisplayValueSupplier(18)
    }

    /**
     * The date branches build a new `Calendar` or `SimpleDateFormat` on each call, so callers
     * never share one mutable formatter.
     */
    override fun invoke(): Any? {
        when(index) {
            0, 1, 2, 3 -> return text()
            4 -> return text()
            5 -> return text()
            6, 7 -> return text()
            8 -> return text()
            9 -> return java.util.Calendar.getInstance()
            10 -> return java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
            11 -> return java.text.SimpleDateFormat("", java.util.Locale.US)
            // Returns null when `AppContext.application` is null rather than throwing.
            12 -> return AppContext.application?.let { androidx.core.content.ContextCompat.getDrawable(it, atradio.app.R.drawable.shape_chip_youtube_coverart) }
            13 -> return RequestOptions.bitmapTransform(CenterCrop())
            14 -> return 0.8888889f
            15 -> return 1.7777778f
            16, 17 -> return createDescriptor()
            // `getLayoutDirectionFromLocale` returns 0 for left-to-right, so true means the
            // default locale lays out right-to-left.
            18 -> return TextUtils.getLayoutDirectionFromLocale(java.util.Locale.getDefault()) != 0
            else -> return TextUtils.getLayoutDirectionFromLocale(java.util.Locale.getDefault()) != 0
        }
    }

    /**
     * Only indices 0–8 reach this through `invoke`; the `else` branch, which formats the current
     * date, handles index 8.
     */
    fun text(): String {
        when(index) {
            0, 1, 2, 3, 4 -> return SecureUtils.decode("")
            // `as` binds tighter than `+`, so only `pathSuffix.value` is cast before it is
            // appended to `basePath()`.
            5 -> return AppConfig.basePath() + AppConfig.pathSuffix.value as String
            6 -> return AppConfig.basePath() + SecureUtils.decode("")
            // Parsed as `(altBasePath.value as String) + (pathSuffix.value as String)`, which is
            // the same suffix as index 5 but on the alternate base.
            7 -> return AppConfig.altBasePath.value as String + AppConfig.pathSuffix.value as String
            else -> return java.text.SimpleDateFormat("", java.util.Locale.US).format(java.util.Date())
        }
    }
}
