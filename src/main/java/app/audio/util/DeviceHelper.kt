/*
 * Collects static helpers that share no instance state: key dispatch for activities and dialogs
 * before Android P, view and cursor lookups, number packing and clamping, vibration, permission
 * checks that also consult app ops, 48 kHz mono PCM capture, XML attribute reads, file naming and
 * artwork lookup, and Compose density and font-style helpers. The only shared state is in the
 * companion and in AppContext. The companion caches reflective lookups of framework members in
 * nullable fields, each paired with a flag recording that the lookup was tried. Recording keeps
 * its AudioRecord in AppContext.audioRecord; createAudioRecord releases any existing one, and
 * recordPcmBuffer stores, starts, reads and releases the new one.
 */
package app.audio.util

import android.app.Activity
import android.app.AppOpsManager
import android.app.Dialog
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Resources
import android.content.res.TypedArray
import android.content.res.XmlResourceParser
import android.database.Cursor
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaMetadataRetriever
import android.media.MediaRecorder
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Process
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.MediaStore
import android.util.AttributeSet
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CompoundButton
import android.os.VibrationEffect
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.createFontFamilyResolver
import androidx.compose.ui.unit.Density
import androidx.core.app.AppOpsManagerCompat
import androidx.core.content.res.ColorStateListInflaterCompat
import androidx.core.view.KeyEventDispatcher

import atradio.app.R

import app.actions2.Analytics
import app.actions2.CrashReporter
import app.core.AppContext
import app.media3.FileUtils
import app.media3.MediaStoreHelper
import app.media3.MediaTextUtils
import com.at.BaseApplication
import jalvito.match.SessionCatalog

import java.io.File
import java.io.Serializable
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.nio.ByteBuffer

import org.xmlpull.v1.XmlPullParser

/**
 * Everything lives in the companion object, so members are called as DeviceHelper.name; the class
 * itself is abstract and has no instance members.
 */
abstract class DeviceHelper {

    // onResolve and onProcess were Compose's own node callbacks (internal LayoutNode API); no app
    // class extends this one.

    companion object {
        
        private const val TYPE_VOLUME_STANDARD = 0
        private const val TYPE_VOLUME_UNIT = 2
        private const val TYPE_VOLUME_SCALED = 3
        private const val TYPE_VOLUME_ADJUSTED = 4

        const val NO_FLAGS = 0

        // Permission granted, but the matching app op is not allowed.
        private const val PERMISSION_DENIED_APP_OP = -2

        // Cached reflection lookups.
        private var onMenuKeyEventMethod: Method? = null
        /**
         * Set once the lookup has been tried, even if it failed, so a missing method is not
         * searched for again on later key events; onMenuKeyEventMethod stays null in that case.
         */
        private var hasMenuKeyLookup = false

        /**
         * Same tried-once scheme for Dialog's private mOnKeyListener field, shared by every dialog
         * passed in.
         */
        private var onKeyListenerField: Field? = null
        private var hasListenerLookup = false

        /**
         * Same scheme for CompoundButton's private mButtonDrawable; getButtonDrawableCompat may
         * later reset the field to null while leaving the flag set.
         */
        private var buttonDrawableField: Field? = null
        private var hasButtonDrawableLookup = false

        fun dispatchKeyEventCompat(
            dispatcher: KeyEventDispatcher.Component?,
            target: View?,
            window: Window.Callback?,
            event: KeyEvent
        ): Boolean {
            // With no component there is nothing to fall back to, so the event counts as
            // unhandled.
            if (dispatcher == null) {
                return false
            }

            // From P on, the component's own dispatch is used; the steps below run only on older
            // releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return dispatcher.superDispatchKeyEvent(event)
            }

            val isActivity = window is Activity
            val activity = if (isActivity) window as Activity else null
            if (activity != null) {
                // Called before any dispatch, for every key event, just as
                // Activity.dispatchKeyEvent does.
                activity.onUserInteraction()
                val win = activity.window

                if (win.hasFeature(Window.FEATURE_ACTION_BAR)) {
                    val actionBar = activity.actionBar
                    val keyCode = event.keyCode
                    // Only the MENU key, and only when the window has an action bar, goes to the
                    // action bar first.
                    if (keyCode == KeyEvent.KEYCODE_MENU && actionBar != null) {
                        if (!hasMenuKeyLookup) {
                            try {
                                onMenuKeyEventMethod = actionBar.javaClass
                                    .getMethod("onMenuKeyEvent", KeyEvent::class.java)
                            } catch (e: NoSuchMethodException) {
                                // Method unavailable; fall through.
                            }
                            hasMenuKeyLookup = true
                        }

                        val menuKeyEvent = onMenuKeyEventMethod
                        if (menuKeyEvent != null) {
                            try {
                                // A null or false result falls through to normal window dispatch,
                                // as do reflection failures below.
                                val handled = menuKeyEvent.invoke(actionBar, event) as Boolean?
                                if (handled == true) return true
                            } catch (e: IllegalAccessException) {
                                // Method invocation failed; fall through.
                            } catch (e: InvocationTargetException) {
                                // Method invocation failed; fall through.
                            }
                        }
                    }
                }

                // Order matters: the view hierarchy gets the event first, then unhandled-key
                // listeners on the decor view, and last KeyEvent.dispatch calls the activity's
                // onKeyDown/onKeyUp, using the decor's dispatcher state to track long presses.
                if (win.superDispatchKeyEvent(event)) {
                    return true
                }

                val decorView = win.decorView
                if (KeyEventDispatcher.dispatchBeforeHierarchy(decorView, event)) {
                    return true
                }

                return event.dispatch(activity, decorView?.keyDispatcherState, activity)
            }

            val dialog = if (window is Dialog) window else null
            if (dialog != null) {
                if (!hasListenerLookup) {
                    try {
                        val field = Dialog::class.java.getDeclaredField("mOnKeyListener")
                        field.isAccessible = true
                        onKeyListenerField = field
                    } catch (e: NoSuchFieldException) {
                        // Field unavailable; continue without the listener.
                    }
                    hasListenerLookup = true
                }

                // The listener is read on every call because each dialog holds its own; an access
                // failure is treated as having no listener.
                val listener = onKeyListenerField?.let {
                    try {
                        it.get(dialog) as DialogInterface.OnKeyListener?
                    } catch (e: IllegalAccessException) {
                        null
                    }
                }

                if (listener != null && listener.onKey(dialog, event.keyCode, event)) {
                    return true
                }

                // Throws if the dialog has no window; otherwise dispatch follows the same three
                // steps as the activity branch, ending in the dialog's key callbacks.
                val win = dialog.window!!
                if (win.superDispatchKeyEvent(event)) {
                    return true
                }

                val decorView = win.decorView
                if (KeyEventDispatcher.dispatchBeforeHierarchy(decorView, event)) {
                    return true
                }

                return event.dispatch(dialog, decorView?.keyDispatcherState, dialog)
            }

            // Neither an Activity nor a Dialog: only the target view's unhandled-key listeners get
            // a turn before the component.
            if (target != null && KeyEventDispatcher.dispatchBeforeHierarchy(target, event)) {
                return true
            }

            return dispatcher.superDispatchKeyEvent(event)
        }

        // dispatchUnhandledKeyEvent was androidx.core's own unhandled-key manager (package-private
        // ViewCompat internals); no app code calls it.

        fun findChildViewById(id: Int, view: View?): View? {
            // A plain View is never matched, even when its own id equals id, because only children
            // are searched.
            if (view !is ViewGroup) {
                return null
            }
            val childCount = view.childCount
            for (i in 0 until childCount) {
                // findViewById checks the child and then its descendants, so the first child in
                // index order whose subtree holds the id wins.
                val found = view.getChildAt(i).findViewById<View>(id)
                if (found != null) {
                    return found
                }
            }
            return null
        }

        fun packIntPair(first: Int, second: Int): Long {
            // Masking the second value keeps its sign bits out of the high half; for example first
            // 1 and second -1 give 0x1_FFFFFFFF.
            return (first.toLong() shl 32) or (second.toLong() and 0xFFFFFFFFL)
        }

        fun unpackLongPair(value: Long): Long {
            val high = (value shr 32).toInt()
            // toInt keeps the low 32 bits, so repacking high and low rebuilds the same bits and
            // the result equals value.
            val low = value.toInt()
            return packIntPair(high, low)
        }

        fun clampFloat(value: Float, min: Float, max: Float): Float {
            // min is tested first, so if min exceeds max the result is min; clampFloat(5, 10, 0)
            // gives 10, and NaN fails both tests and comes back unchanged.
            return when {
                value < min -> min
                value > max -> max
                else -> value
            }
        }

        fun clampInt(value: Int, min: Int, max: Int): Int {
            return when {
                value < min -> min
                value > max -> max
                else -> value
            }
        }

        fun getColumnIndexSafe(cursor: Cursor, column: String): Int {
            val index = cursor.getColumnIndex(column)
            // When the plain name is missing, the backtick-quoted name such as `title` is tried;
            // if that is missing too, getColumnIndexOrThrow throws IllegalArgumentException.
            return if (index >= 0) index else cursor.getColumnIndexOrThrow("`$column`")
        }

        fun getVibrator(context: Context): Vibrator? {
            // From S the vibrator comes from VibratorManager; both lookups give null when the
            // service is absent.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                (context.getSystemService("vibrator_manager") as VibratorManager?)?.defaultVibrator
            } else {
                context.getSystemService("vibrator") as Vibrator?
            }
        }

        /** A short tick, as when the pocket screen's handle enters a zone. */
        @Suppress("DEPRECATION")
        fun vibrateBriefly(context: Context?) {
            val vibrator = context?.let { getVibrator(it) } ?: return
            // Level 26 is O, where VibrationEffect exists; older releases take the plain duration.
            if (Build.VERSION.SDK_INT >= 26) {
                vibrator.vibrate(android.os.VibrationEffect.createOneShot(30L, android.os.VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(30L)
            }
        }


        /**
         * Returns PERMISSION_GRANTED (0), PERMISSION_DENIED (-1) when the permission itself is
         * missing, or -2 when the permission is held but its app op is not allowed.
         */
        fun checkAppPermission(context: Context, permission: String): Int {
            val pid = Process.myPid()
            val uid = Process.myUid()
            var packageName = context.packageName

            if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
                return PackageManager.PERMISSION_DENIED
            }

            // Before M no permission maps to an op, so a held permission is reported as granted
            // without an app-op check.
            val op = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AppOpsManagerCompat.permissionToOp(permission)
            } else {
                null
            }

            if (op != null) {
                if (packageName == null) {
                    // Without a package name, the first package sharing this uid stands in; no
                    // packages means denial.
                    val packages = context.packageManager.getPackagesForUid(uid)
                    packageName = if (packages?.isNotEmpty() == true) {
                        packages[0]
                    } else {
                        return PackageManager.PERMISSION_DENIED
                    }
                }

                val selfUid = Process.myUid()
                val selfPackage = context.packageName
                val mode = if (selfUid == uid &&
                    selfPackage == packageName
                ) {
                    // From Q the op is checked for the calling uid, and only if that is allowed,
                    // again for this uid under opPackageName; both checks are checkOp calls, so
                    // nothing is recorded.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        val appOpsManager = context.getSystemService(AppOpsManager::class.java)
                        val callingUid = Binder.getCallingUid()
                        val currentOp = appOpsManager.checkOpNoThrow(op, callingUid, packageName)
                        if (currentOp == AppOpsManager.MODE_ALLOWED) {
                            appOpsManager.checkOpNoThrow(op, uid, context.opPackageName)
                        } else {
                            currentOp
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val appOpsService = context.getSystemService(AppOpsManager::class.java)
                        // noteProxyOpNoThrow records the access as well as returning its mode.
                        appOpsService.noteProxyOpNoThrow(op, packageName)
                    } else {
                        return PERMISSION_DENIED_APP_OP
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val appOpsService = context.getSystemService(AppOpsManager::class.java)
                    appOpsService.noteProxyOpNoThrow(op, packageName)
                } else {
                    return PERMISSION_DENIED_APP_OP
                }

                // Any mode other than MODE_ALLOWED, including MODE_DEFAULT and MODE_IGNORED, maps
                // to -2.
                if (mode != AppOpsManager.MODE_ALLOWED) {
                    return PERMISSION_DENIED_APP_OP
                }
            }

            return PackageManager.PERMISSION_GRANTED
        }

        fun recordPcmBuffer(request: SessionCatalog): Pair<ByteArray, Int> {
            // 1920 bytes is 960 16-bit samples, or 20 ms at 48 kHz mono.
            val chunkSize = 1920
            val chunk = ByteArray(chunkSize)
            AppContext.audioRecord = createAudioRecord()
            // 48 kHz mono 16-bit PCM: 96000 bytes per second.
            val expectedBytes = (request.durationMs / 1000L).toInt() * 96000
            val buffer = ByteBuffer.allocate(expectedBytes)

            // Raises the calling thread's priority, and it stays raised after this returns.
            Process.setThreadPriority(-19)
            AppContext.audioRecord?.startRecording()

            var total = 0
            // Stops when the buffer is full or a read returns 0 or an error code; the returned
            // array always has the full expected length, so the Int is needed to know how much
            // holds audio.
            while (buffer.remaining() > 0) {
                val read = AppContext.audioRecord?.read(chunk, 0, chunk.size) ?: 0
                if (read <= 0) break
                // The last chunk is cut to fit, so the buffer never overflows.
                buffer.put(chunk, 0, kotlin.math.min(read, buffer.remaining()))
                total += read
            }

            // The released recorder stays in AppContext.audioRecord; createAudioRecord releases it
            // again before making the next one.
            AppContext.audioRecord?.release()
            return Pair(buffer.array(), total)
        }

        fun createAudioRecord(): AudioRecord? {
            val existing = AppContext.audioRecord
            if (existing != null) {
                existing.release()
            }

            // The builder path reports any failure through CrashReporter and gives null; the
            // constructor path has no catch, and its buffer size matches the 1920-byte read chunk.
            return if (Analytics.isRecordingSupported()) {
                try {
                    val format = AudioFormat.Builder()
                        .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(48000)
                        .build()
                    AudioRecord.Builder()
                        .setAudioSource(MediaRecorder.AudioSource.MIC)
                        .setAudioFormat(format)
                        .build()
                } catch (t: Exception) {
                    CrashReporter.report(t, false)
                    null
                }
            } else {
                AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    48000,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    1920
                )
            }
        }

        // createVolumeAdjustedSource, createUnitVolumeSource, createScaledVolumeSource and
        // createStandardSource were a library's own volume-source factories (internal classes with
        // no public form); no app code calls them.

        fun readStringAttribute(
            attrs: TypedArray,
            parser: XmlResourceParser,
            name: String,
            index: Int
        ): String? {
            // index must be the TypedArray slot for name; the namespace check decides whether the
            // slot is read at all.
            return if (hasAndroidAttribute(parser, name)) attrs.getString(index) else null
        }

        fun readTintColorStateList(
            attrs: TypedArray,
            parser: XmlPullParser,
            theme: Resources.Theme?
        ): ColorStateList? {
            // The attribute is looked up in the android namespace on the parser's current tag.
            if (!hasAndroidAttribute(parser, "tint")) return null

            val typedValue = TypedValue()
            // The tint value is always read from slot 1 of attrs.
            attrs.getValue(1, typedValue)
            // An unresolved theme reference cannot be turned into a color here, so it throws
            // instead of returning null.
            if (typedValue.type == TypedValue.TYPE_ATTRIBUTE) {
                throw UnsupportedOperationException(
                    "Failed to resolve attribute at index 1: $typedValue"
                )
            }
            // A literal color such as #FF0000 becomes a single-color list.
            if (typedValue.type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT) {
                return ColorStateList.valueOf(typedValue.data)
            }

            val resources = attrs.resources
            // If the value is not a resource, resId is 0 and getXml fails; that failure, like any
            // inflation error, yields null.
            val resId = attrs.getResourceId(1, 0)
            return try {
                ColorStateListInflaterCompat.createFromXml(resources, resources.getXml(resId), theme)
            } catch (e: Exception) {
                null
            }
        }

        // readTintAttribute was androidx.core's own complex-color reader (ComplexColorCompat's
        // package-private factories); no app code calls it.

        fun hasAndroidAttribute(parser: XmlPullParser, name: String): Boolean {
            val ns = "http://schemas.android.com/apk/res/android"
            return parser.getAttributeValue(ns, name) != null
        }

        fun obtainStyledAttributesCompat(
            resources: Resources,
            theme: Resources.Theme?,
            set: AttributeSet?,
            attrs: IntArray
        ): TypedArray {
            // Without a theme, attributes are read from resources alone and theme references stay
            // unresolved; the caller must recycle the result.
            return if (theme == null) {
                resources.obtainAttributes(set, attrs)
            } else {
                theme.obtainStyledAttributes(set, attrs, 0, 0)
            }
        }

        fun resolveThemeResourceId(context: Context, attr: Int): Int {
            // Reads attr from the given style resource rather than from the context's theme.
            val array = context.obtainStyledAttributes(android.R.style.Animation_Activity, intArrayOf(attr))
            // -1 means the style does not set attr; the array is recycled before returning.
            val resId = array.getResourceId(0, -1)
            array.recycle()
            return resId
        }

        fun vibrateBriefly(context: BaseApplication?) {
            if (context == null) return

            // The Activity check also covers a context that wraps one; a destroyed or finishing
            // activity gets no vibration.
            val activity = context as? Activity ?: context.baseContext as? Activity
            if (activity != null && (activity.isDestroyed || activity.isFinishing)) {
                return
            }

            // Calls whose argument is statically a BaseApplication resolve to this 50 ms overload
            // instead of the 30 ms Context one.
            vibrateSafely(getVibrator(context), 50L)
        }

        fun vibrateSafely(vibrator: Vibrator?, durationMs: Long) {
            // Any exception from building the effect or vibrating is reported and swallowed, so
            // callers never see it.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val effect = VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE)
                    if (effect != null) {
                        vibrator?.vibrate(effect)
                    }
                } else if (vibrator != null) {
                    vibrator.vibrate(durationMs)
                }
            } catch (e: Exception) {
                CrashReporter.report(e, false)
            }
        }

        fun buildAtPlayerTag(type: Int, path: String, suffix: String): String {
            val source = MediaTextUtils.sanitizeFileName(MediaTextUtils.getFileName(path))
            val baseDir: String
            val variant: String

            // Types 4, 1 and 2 choose the music, download or temp directory; any other type leaves
            // both directory and variant empty.
            when (type) {
                4 -> {
                    baseDir = FileUtils.lazyMusicDir.value
                    variant = "alarm"
                }
                1 -> {
                    baseDir = FileUtils.lazyDownloadDir.value
                    variant = "ringtone"
                }
                2 -> {
                    baseDir = FileUtils.lazyTempDir.value
                    variant = "notification"
                }
                else -> {
                    baseDir = ""
                    variant = ""
                }
            }

            // Parts are joined with no separator: type 1 gives the download directory followed
            // directly by "atplayer-ringtone-", the sanitized name and suffix, and type 0 gives
            // "atplayer--" plus name and suffix.
            return baseDir + "atplayer-" + variant + "-" + source + suffix
        }

        /**
         * The result is the drawable id R.drawable.art1 (an Int), a path or content URI string, an
         * empty string, or the embedded picture as a ByteArray.
         */
        fun resolveAlbumArt(context: Context, filePath: String, contentPath: String): Serializable {
            val placeholder: Serializable = R.drawable.art1

            var result: Serializable =
                if (MediaTextUtils.isMissingArtwork(contentPath)) placeholder else contentPath

            if (contentPath.startsWith("content://")) {
                val candidate = MediaTextUtils.toArtworkPath(filePath)

                if (candidate.isNotBlank()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // From Q the cover is looked for under Pictures, for example …/Music/a.jpg
                        // becomes …/Pictures/a.jpg; if that file is missing, result keeps its
                        // earlier value.
                        val mediaDir = candidate.replace("/Music/", "/Pictures/")
                        if (File(mediaDir).exists()) {
                            val media = MediaStoreHelper
                            val mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            val mediaStoreId = media.queryMediaIdByPath(context, mediaUri, mediaDir)
                            // A found id is appended as the last segment of the images URI; no
                            // MediaStore row gives an empty string, not the placeholder.
                            result = if (mediaStoreId != -1L) {
                                ContentUris.withAppendedId(mediaUri, mediaStoreId).toString()
                            } else {
                                ""
                            }
                        }
                    } else {
                        val coverFile = File(candidate)
                        if (coverFile.exists()) {
                            result = candidate
                        }
                    }
                } else if (contentPath.endsWith("/0")) {
                    // With no artwork path, a content path ending in /0 falls back to the file's
                    // embedded picture.
                    val sourceFile = File(filePath)
                    val embedded = if (sourceFile.isFile) {
                        val uri = Uri.fromFile(sourceFile)
                        val retriever = MediaMetadataRetriever()
                        try {
                            retriever.setDataSource(context, uri)
                            retriever.embeddedPicture
                        } catch (e: RuntimeException) {
                            CrashReporter.report(e, false)
                            null
                        } catch (e: OutOfMemoryError) {
                            CrashReporter.report(e, false)
                            null
                        } finally {
                            // The retriever is released on every path, including after caught
                            // errors.
                            retriever.release()
                        }
                    } else {
                        null
                    }
                    // A file without an embedded picture, or one that failed to load, falls back
                    // to the placeholder id.
                    result = if (embedded != null) embedded else placeholder
                }
            }

            return result
        }

        fun getButtonDrawableCompat(button: CompoundButton): Drawable? {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return button.buttonDrawable
            }

            if (!hasButtonDrawableLookup) {
                try {
                    val field = CompoundButton::class.java.getDeclaredField("mButtonDrawable")
                    field.isAccessible = true
                    buttonDrawableField = field
                } catch (e: NoSuchFieldException) {
                    // Field unavailable; return null below.
                }
                hasButtonDrawableLookup = true
            }

            // Before M the private field is read reflectively; after an access failure the field
            // is dropped and the flag stays set, so every later call returns null.
            return buttonDrawableField?.let {
                try {
                    it.get(button) as Drawable?
                } catch (e: IllegalAccessException) {
                    buttonDrawableField = null
                    null
                }
            }
        }

        fun createDisplayScale(context: Context): Density {
            val density = context.resources.displayMetrics.density
            val fontScale = context.resources.configuration.fontScale
            // Compose multiplies sp by both values: density 2.75 and fontScale 1.3 make 10.sp
            // equal 35.75 px, while 10.dp is 27.5 px.
            return Density(density, fontScale)
        }

        fun createFontResolver(context: Context): FontFamily.Resolver {
            // Compose's public resolver reads the system font weight adjustment itself (from S on).
            return createFontFamilyResolver(context)
        }

        fun resolveFontStyle(weight: FontWeight, style: Int): Int {
            val bold = weight >= FontWeight.Normal
            // Italic is matched against FontStyle.Italic's raw value; the two flags pick one of
            // the four Typeface style constants.
            val italic = style == FontStyle.Italic.value

            return when {
                bold && italic -> Typeface.BOLD_ITALIC
                bold -> Typeface.BOLD
                italic -> Typeface.ITALIC
                else -> Typeface.NORMAL
            }
        }

        /** The artwork to load for a content URL of a local file, as [resolveAlbumArt] gives it. */
        fun getContentArtwork(context: Context, filePath: String, contentPath: String): Serializable =
            resolveAlbumArt(context, filePath, contentPath)
    }
}
