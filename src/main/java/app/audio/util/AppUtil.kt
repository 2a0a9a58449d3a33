/*
 * Gathers app-wide helpers: platform version checks, byte-range checks, a cached warning icon,
 * text layout creation, picture-in-picture resume, a lazily created shared manager, saveable
 * Compose state, track sharing and array slicing. Most helpers stand alone. warningIcon and
 * sharedManager are process-wide caches that getWarningIcon and getSharedManager fill on first
 * use. shareTrack and resumeMainFromPip act only while BaseApplication.activity is alive and not
 * finishing.
 */
package app.audio.util

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.StrictMode
import android.os.ext.SdkExtensions
import android.provider.MediaStore
import android.text.BoringLayout
import android.text.Layout
import android.text.TextPaint
import android.text.TextUtils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.currentCompositeKeyHash
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.LocalSaveableStateRegistry
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.runtime.saveable.autoSaver
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import atradio.app.R

import app.actions2.Analytics
import app.actions2.AppConstants
import app.actions2.BuildFlags
import app.actions2.TrackingHelper
import app.alerts.DialogHelper
import app.media3.AppConfig
import app.media3.MediaTextUtils
import app.text2.TextLayoutApi33
import app.text2.TextLayoutLegacy
import app.track.Track
import app.ui2.PurchaseCallback
import app.util.IntSource
import app.utils.MultiTypeWrapper
import app.utils.SharedService

import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import com.ironsource.mediationsdk.logger.IronLog

import java.io.File

object AppUtil {

/**
 * Gives the SDK extension level for API 30 (R) on devices running API 30 or later; older devices
 * and any exception yield 0.
 */
val exoplayerExtensionVersion: Int
    get() {
        return if (Build.VERSION.SDK_INT >= 30) {
            try {
                SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R)
            } catch (e: Exception) {
                0
            }
        } else {
            0
        }
    }

/**
 * Returns true for a non-null value; for null it logs the message as an error and returns false.
 */
fun requireNonNullLogged(value: Any?, message: String): Boolean {
    return value != null || run {
        IronLog.API.error(message)
        false
    }
}

/**
 * Byte-by-byte compare with no range checks, so an offset plus byteCount past either array's end
 * throws ArrayIndexOutOfBoundsException; a byteCount of 0 returns true.
 */
fun ByteArray.regionMatches(
    thisOffset: Int,
    other: ByteArray,
    otherOffset: Int,
    byteCount: Int
): Boolean {
    for (index in 0 until byteCount) {
        if (get(thisOffset + index) != other[otherOffset + index]) {
            return false
        }
    }
    return true
}

/**
 * Null until the first getWarningIcon call stores the built vector; setting it back to null makes
 * the next call rebuild it.
 */
@JvmField
var warningIcon: ImageVector? = null

fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
    // The infix or binds tighter than <, so this tests (offset or byteCount) < 0, which is
    // negative when either sign bit is set: offset -1 with byteCount 4 fails here.
    if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
        throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
    }
}

/**
 * Negative widths fail the require checks with IllegalArgumentException. Both paths use a line
 * spacing multiplier of 1 and an extra spacing of 0. Only the API 33 path receives
 * fallbackLineSpacing.
 */
fun createBoringLayout(
    text: CharSequence,
    paint: TextPaint,
    width: Int,
    metrics: BoringLayout.Metrics?,
    alignment: Layout.Alignment,
    includePad: Boolean,
    fallbackLineSpacing: Boolean,
    ellipsize: TextUtils.TruncateAt?,
    ellipsizedWidth: Int
): BoringLayout {
    require(width >= 0)
    require(ellipsizedWidth >= 0)
    return if (Build.VERSION.SDK_INT >= 33)
        TextLayoutApi33.create(
            text,
            paint,
            width,
            alignment, 1f, 0f,
            metrics,
            includePad,
            fallbackLineSpacing,
            ellipsize,
            ellipsizedWidth
        ) else TextLayoutLegacy.create(
        text, paint, width, alignment, 1f, 0f,
        metrics,
        includePad,
        ellipsize,
        ellipsizedWidth
    )
}

/**
 * Draws on a 24 by 24 viewport: a triangle through (1,21), (23,21) and (12,2), then two
 * 2-unit-wide rectangles at x 11 to 13. The rectangles run y 16 to 18 for the dot and y 10 to 14
 * for the bar. They wind opposite to the triangle, so the NonZero fill leaves them as holes.
 */
fun getWarningIcon(): ImageVector {
    warningIcon?.let { return it }
    val icon = ImageVector.Builder(
        name = "Filled.Warning",
        defaultWidth = 24.0f.dp,
        defaultHeight = 24.0f.dp,
        viewportWidth = 24.0f,
        viewportHeight = 24.0f
    ).path(
        name = "",
        fill = SolidColor(
            Color.Black
        ),
        fillAlpha = 1.0f,
        stroke = null,
        strokeAlpha = 1.0f,
        strokeLineWidth = 1.0f,
        strokeLineCap = StrokeCap.Butt,
        strokeLineJoin = StrokeJoin.Bevel,
        strokeLineMiter = 1.0f,
        pathFillType = PathFillType.NonZero
    ) {
        moveTo(1.0f, 21.0f)
        horizontalLineToRelative(22.0f)
        lineTo(12.0f, 2.0f)
        lineTo(1.0f, 21.0f)
        close()
        moveTo(13.0f, 18.0f)
        horizontalLineToRelative(-2.0f)
        verticalLineToRelative(-2.0f)
        horizontalLineToRelative(2.0f)
        verticalLineToRelative(2.0f)
        close()
        moveTo(13.0f, 14.0f)
        horizontalLineToRelative(-2.0f)
        verticalLineToRelative(-4.0f)
        horizontalLineToRelative(2.0f)
        verticalLineToRelative(4.0f)
        close()
    }.build()
    warningIcon = icon
    return icon
}

fun resumeMainFromPip(context: Context) {
    // Does nothing unless analytics and the pip option are both enabled.
    if (!Analytics.isEnabled() || !Options.pip) return
    val activity = BaseApplication.activity
    if (activity == null || activity.isDestroyed || activity.isFinishing) return
    if (Analytics.isEnabled() && activity.isInPictureInPictureMode) {
        val resumeIntent = Intent(context, MainActivity::class.java).apply {
            // REORDER_TO_FRONT brings an existing MainActivity instance forward instead of
            // stacking a new one.
            flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        }
        context.startActivity(resumeIntent)
    }
}

@Volatile
@JvmField
var sharedService: SharedService? = null

@Volatile
@JvmField
var sharedManager: MultiTypeWrapper? = null

/**
 * Double-checked creation: the volatile read skips the lock once set, and the second check under
 * the class lock keeps two threads from each building one. The application context is passed so
 * the manager does not hold an activity.
 */
fun getSharedManager(context: Context): MultiTypeWrapper {
    val applicationContext = context.applicationContext
    return sharedManager ?: synchronized(
        MultiTypeWrapper::class.java
    ) {
        sharedManager
            ?: MultiTypeWrapper(PurchaseCallback(applicationContext), 0).also { sharedManager = it }
    }
}

/**
 * Like rememberSaveable, but the value is restored or built once per change of inputs. It is saved
 * under a key derived from the composition position; a hash of 35 gives key "z" in base 36.
 */
@Composable
fun <T : Any> rememberSaveableOrInit(
    vararg inputs: Any?,
    saver: Saver<T, out Any> = autoSaver(),
    init: () -> T
): T {
    val key = currentCompositeKeyHash.toString(36)
    @Suppress("UNCHECKED_CAST")
    val typedSaver = saver as Saver<T, Any>
    val registry = LocalSaveableStateRegistry.current

    val value = remember(*inputs) {
        // consumeRestored hands back saved state only once per key, so a later recompute after
        // inputs change falls through to init().
        val restored = registry?.consumeRestored(key)?.let { typedSaver.restore(it) }
        restored ?: init()
    }

    if (registry != null) {

        // The provider lambda reads these updated states, so it saves the latest saver and value
        // without re-registering on each recomposition.
        val currentSaverHolder by rememberUpdatedState(typedSaver)
        val currentValue by rememberUpdatedState(value)


        DisposableEffect(registry, key) {

            val childKey = registry.registerProvider(key) {
                with(currentSaverHolder) {
                    // The SaverScope defers to the registry's canBeSaved, so a saver producing
                    // unsupported types is rejected by the registry.
                    SaverScope { registry.canBeSaved(it) }.save(currentValue)
                }
            }
            // Unregistering on dispose, or when registry or key change, stops a stale provider
            // from saving under the old key.
            onDispose { childKey.unregister() }
        }
    }
    return value
}

/**
 * Only the exact sentinel falls back to defaultValue(); every other value, zero and negatives
 * included, passes through.
 */
fun IntSource.resolveIntOrDefault(value: Int): Int {
    // -1234567890 marks a value that was left at its default
    return if (value == -1234567890) this.defaultValue() else value
}

/**
 * Returns true only once the chooser starts. A missing or finishing activity gives false, as does
 * an empty url (after an error dialog) or a failing startActivity (after a toast).
 */
fun shareTrack(track: Track): Boolean = with(track) {
    var result = false
    val shared = BaseApplication.sharedState
    val activity = BaseApplication.activity
    if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
        if (isUrlEmpty()) {
            DialogHelper.showError()
            return false
        }
        // Holds the joined title, subtitle and artist unless the youtube build flag is off and
        // isYouTube() is true; then it stays empty, and generic subject and text follow.
        val youTubeTitle = if (BuildFlags.youtubeEnabled || !isYouTube()) {
            MediaTextUtils.joinTrackInfo(
                title,
                podcastSubtitle,
                artist
            )
        } else ""
        TrackingHelper.sendProductClick(
            this,
            if (this.tags == "m") "movies_shares_" else "shares_"
        )
        val trackInfo = MediaTextUtils.buildCacheKey(this)
        if (trackInfo != null) {
            Analytics.logEvent(
                "share_track",
                arrayOf(arrayOf("share_track_info", trackInfo))
            )
        }
        val sendIntent = Intent("android.intent.action.SEND")
        // Playable streams attach the file itself with a wildcard type; other tracks share plain
        // text only.
        if (isPlayableStream) {
            val context: Context? = BaseApplication.activity
            if (context != null) {
                StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
                sendIntent.type = "*/*"
                // urlId is read as a local file path here and must be non-null.
                val filePath = this.urlId!!
                val contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                // Prefer the MediaStore content uri of the file, else a plain file uri
                val fileUri = context.contentResolver.query(
                    contentUri, arrayOf("_id"), "_data = ?", arrayOf(filePath), null
                )?.use { cursor ->
                    val columnIndex = cursor.getColumnIndex("_id")
                    // A missing _id column gives index -1, and an empty cursor fails moveToFirst;
                    // both give null and fall back to a file uri.
                    if (columnIndex >= 0 && cursor.moveToFirst()) {
                        ContentUris.withAppendedId(contentUri, cursor.getLong(columnIndex))
                    } else {
                        null
                    }
                } ?: Uri.fromFile(File(filePath))
                sendIntent.putExtra(
                    "android.intent.extra.STREAM", fileUri
                )
            }
        } else {
            sendIntent.type = "text/plain"
        }
        val format = activity.getString(R.string.application_title)
        // With an application title of "Radio" and joined info "Song", the subject is "Radio:
        // Song".
        val shareSubject = if (!youTubeTitle.isBlank()) {
            "$format: $youTubeTitle"
        } else {
            format
        }
        sendIntent.putExtra(
            "android.intent.extra.SUBJECT",
            shareSubject
        )
        var shareBody = ""
        // Tracks for which isYouTube() is false get the shared url and a space ahead of the
        // message; others start with an empty body.
        if (!isYouTube()) {
            shareBody =
                (if (isYouTube()) "https://www.music.example/play/yt/" + this.urlId else AppConstants.shareUrl) + " "
        }
        val shareText = if (!youTubeTitle.isBlank()) {
            String.format(activity.getString(R.string.share_come_and_join), youTubeTitle)
        } else {
            activity.getString(R.string.share_listening_free_music)
        }
        // The text is body, then the sentence, a space and the configured suffix.
        sendIntent.putExtra(
            "android.intent.extra.TEXT",
            shareBody + shareText + " " + AppConfig.shareSuffix.value
        )
        sendIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Grants the receiving app read access to the attached content uri.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // For isYouTube() tracks with the flag on, the subject becomes the sentence and the text
        // is replaced by the share url alone.
        if (BuildFlags.youtubeEnabled && isYouTube()) {
            val youTubeSubject = if (!youTubeTitle.isBlank()) {
                String.format(activity.getString(R.string.share_come_and_join), youTubeTitle)
            } else {
                activity.getString(R.string.share_listening_free_music)
            }
            sendIntent.putExtra("android.intent.extra.SUBJECT", youTubeSubject)
            sendIntent.putExtra("android.intent.extra.TEXT", AppConstants.shareUrl)
        }
        try {
            activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share_via)))
            result = true
        } catch (e2: Exception) {
            DialogHelper.showToastInTopActivity(R.string.error)
        }
    }
    return result
}

/**
 * Clamps start up to 0 and end down to the size. On a size-5 array, start -2 and end 3 copy
 * elements 0 to 2, while start 4 and end 2 give an empty array. The result is built from the
 * source's component type, so an Array<String> stays a String array at runtime.
 */
fun <T> subarray(start: Int, end: Int, array: Array<T>): Array<T> {
    val start2 = Math.max(start, 0)
    val end2 = Math.min(array.size, end)
    val length = end2 - start2
    val componentType = array.javaClass.componentType
    if (length <= 0) {
        @Suppress("UNCHECKED_CAST")
        return java.lang.reflect.Array.newInstance(componentType, 0) as Array<T>
    }
    @Suppress("UNCHECKED_CAST")
    val result = java.lang.reflect.Array.newInstance(componentType, length) as Array<T>
    System.arraycopy(array, start2, result, 0, length)
    return result
}
}
