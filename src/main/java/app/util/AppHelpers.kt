/*
 * Collects app-wide helpers: an abstract base whose subclasses supply sign-in, token and payload
 * hooks, plus a companion of static functions callable from Java. Many helpers choose a code path
 * by API level, and below the cutoff they look up non-public framework methods once by reflection.
 * They cache the result in companion fields such as the Method plus a "checked" flag, or a
 * "supported" flag that turns off after the first failure. Other groups convert between org.json
 * types and Kotlin collections, and run coroutine blocks under a timeout through
 * withoutUndispatchedCall. The lyrics, bookmark and shuffle flows read and change the shared
 * Options and PlaybackController state, and launch their background work on the lifecycle scope
 * from getLifecycleScope.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE", "DEPRECATION_ERROR")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.InsetDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.Trace
import android.os.Vibrator
import android.os.VibratorManager
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.method.PasswordTransformationMethod
import android.view.ActionMode
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.core.util.Preconditions
import androidx.core.view.WindowCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScopeImpl
import androidx.lifecycle.LifecycleOwner
import androidx.versionedparcelable.ParcelImpl
import androidx.versionedparcelable.VersionedParcelable

import atradio.app.R

import com.applovin.adview.AppLovinAdView
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import com.at.tags.TagEditorActivity
import com.bumptech.glide.Glide
import com.dropbox.core.BadResponseException
import com.dropbox.core.NetworkIOException
import com.dropbox.core.oauth.DbxOAuthException
import com.google.android.gms.ads.AdView
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.ecommerce.Product
import com.ironsource.mediationsdk.logger.IronLog

import app.auth.AuthMethod
import app.blocklist.BlockList
import org.greenrobot.eventbus.EventBus as AppEventBus
import app.compat.ThemeRebaseApi23
import app.compat.ThemeRebaseApi29
import app.concurrent.MainDispatcherHolder
import app.concurrent.SegmentHolder
import app.core.AppContext
import app.actions2.Analytics
import app.core.BookmarkBlock
import app.core.PlayTracker
import app.actions2.PlaybackController
import app.coroutines.DelayHelper
import app.coroutines.LoadTracksBlock
import app.coroutines.ResultHolder
import app.coroutines.UserChoice
import app.coroutines.ViewVisibility
import app.alerts.DialogHelper
import app.drawable.DrawableChildren
import androidx.core.graphics.drawable.DrawableCompat as DrawableDirection
import androidx.core.graphics.drawable.DrawableCompat as DrawableTint
import app.drawable.DrawableWrapperBase
import app.drawable.DrawableWrapping
import app.drawable.ProjectableDrawableWrapper
import androidx.core.graphics.drawable.TintAwareDrawable as TintAware
import app.dropbox.DropboxCall
import app.events.LyricsEvent
import app.haptics.HapticEffects
import app.insets.WindowHelper16
import app.insets.WindowHelper23
import app.insets.WindowHelper26
import app.insets.WindowHelper30
import app.keyboard.ViewCallback
import app.lyrics.LyricsImportJob
import app.lyrics.SearchLyricsCoroutine
import app.media3.AppConfig
import app.media3.MediaTextUtils
import app.media3.MediaUtils
import app.media3.PlaylistShuffler
import app.model.Request as PayloadRequest
import app.player.PlayerControls
import app.playlist.Playlist
import app.redirect.RedirectTarget
import app.sorting.TrackOrderComparator
import app.sync.CompletionTarget
import app.sync.CompletionTargetImpl
import app.text.TextParams
import app.textview.ActionCallbackWrapper
import app.textview.TextViewApi16
import app.textview.TextViewApi17
import app.textview.TextViewApi23
import app.textview.TextViewApi24
import app.textview.TextViewApi28
import app.tokens.TokenStore
import app.track.MultiKeyComparator
import app.track.Track
import app.track.TrackNameComparator
import app.windows.WindowHelper

import com.bumptech.glide.load.engine.DiskCacheStrategy

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Arrays
import java.util.regex.Pattern

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.random.Random
import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class AppHelpers {
    constructor()

    /**
     * Default is a no-op, so subclasses override it only when they need preparation work.
     */
    open fun onPrepare() {}

    @Throws(BadResponseException::class, NetworkIOException::class, DbxOAuthException::class)
    abstract fun requestOAuthToken(request: DropboxCall): Any?

    abstract fun startAuth(context: Context, appKey: String, method: AuthMethod, redirectUri: RedirectTarget, tokenStore: TokenStore)

    /**
     * Takes the same arguments as startAuth except the app key.
     */
    abstract fun startSignIn(context: Context, method: AuthMethod, redirectUri: RedirectTarget, tokenStore: TokenStore)

    /**
     * Must be called from a coroutine; the untyped result leaves casting to the caller.
     */
    abstract suspend fun fetchPayload(params: PayloadRequest): Any?

    open fun supportsFeature(): Boolean = false

    /**
     * Declared abstract together with onResumeState, so every concrete subclass supplies both
     * state callbacks.
     */
    abstract fun onPauseState()

    abstract fun onResumeState()

    /**
     * These fields are plain static vars read and written without locking; only rebaseTheme guards
     * its cached state, by synchronizing on ThemeRebaseApi23.lock.
     */
    companion object {
        @JvmField
        var adView: AdView? = null
        @JvmField
        var appLovinAdView: AppLovinAdView? = null

        // Cache for the reflective setLayoutDirection lookup; once the checked flag is true, a
        // null method means the lookup failed or a call failed, and it is not tried again.
        @JvmField
        var layoutDirectionMethod: Method? = null
        @JvmField
        var layoutDirectionChecked = false
        // Same pairing as above, for getDrawableLayoutDirection: the flag records that lookup was
        // attempted, and the method stays null when it was not found.
        @JvmField
        var getLayoutDirectionMethod: Method? = null
        @JvmField
        var getLayoutDirectionChecked = false

        // Filled from Trace.TRACE_TAG_APP the first time the reflective fallback runs; a non-null
        // isTagEnabledMethod is what marks that fallback as chosen.
        @JvmField
        var traceTagApp: Long = 0
        @JvmField
        var isTagEnabledMethod: Method? = null

        // Starts true and is switched off permanently after the first NoSuchMethodError below API
        // 29, so later calls skip the attempt.
        @JvmField
        var suppressLayoutSupported = true

        // Falls back to the hidden Trace.isTagEnabled when Trace.isEnabled is unavailable
        @JvmStatic
        fun isTraceEnabled(): Boolean {
            // While no reflective method is cached, the public Trace.isEnabled is tried first; a
            // linkage error from a missing method or class falls through to the reflective path
            // below.
            try {
                if (isTagEnabledMethod == null) {
                    return Trace.isEnabled()
                }
            } catch (e: NoSuchMethodError) {
            } catch (e: NoClassDefFoundError) {
            }
            return try {
                if (isTagEnabledMethod == null) {
                    // The static field and method are read with a null receiver; both are looked
                    // up only once, because the method field is non-null afterwards.
                    val tagApp = Trace::class.java.getField("TRACE_TAG_APP")
                    traceTagApp = tagApp.getLong(null)
                    isTagEnabledMethod = Trace::class.java.getMethod("isTagEnabled", java.lang.Long.TYPE)
                }
                isTagEnabledMethod!!.invoke(null, traceTagApp) as Boolean
            } catch (e: Exception) {
                // Errors thrown inside isTagEnabled itself are rethrown unwrapped when they are
                // RuntimeExceptions and wrapped otherwise; any other failure, such as a missing
                // field or method, yields false.
                if (e is InvocationTargetException) {
                    val cause = e.cause
                    if (cause is RuntimeException) {
                        throw cause
                    }
                    throw RuntimeException(cause)
                }
                false
            }
        }

        // A null or blank name returns false before the list is scanned; otherwise every entry is
        // compared with String equality, so matching is exact and case-sensitive ("Rock" does not
        // match "rock").
        @JvmStatic
        fun isInBlockedList(name: String?): Boolean {
            if ((name ?: "").isBlank()) return false
            if (BlockList.names.isEmpty()) return false
            val iter = BlockList.names.iterator()
            while (iter.hasNext()) {
                if (iter.next() == name) return true
            }
            return false
        }

        // A context with no Job counts as active; only a present Job that is cancelled or
        // completed gives false.
        @JvmStatic
        fun isJobActive(context: CoroutineContext): Boolean {
            val job = context[Job]
            return if (job == null) true else job.isActive
        }

        // Uses reference identity, so only the exact marker instance matches, not an object that
        // merely equals it.
        @JvmStatic
        fun isClosedSentinel(value: Any?): Boolean {
            return value === MainDispatcherHolder.closedMarker
        }

        // Returns true only when the direction was actually applied: from API 23 through
        // DrawableCompat, and below that through a reflective call that succeeds.
        @JvmStatic
        fun setDrawableLayoutDirection(drawable: Drawable, direction: Int): Boolean {
            if (Build.VERSION.SDK_INT >= 23) {
                return DrawableDirection.setLayoutDirection(drawable, direction)
            }
            if (layoutDirectionChecked == false) {
                try {
                    // The lookup happens once per process; getDeclaredMethod plus isAccessible
                    // lets the non-public method be called.
                    layoutDirectionMethod = Drawable::class.java.getDeclaredMethod("setLayoutDirection", java.lang.Integer.TYPE)
                    layoutDirectionMethod!!.isAccessible = true
                } catch (e: NoSuchMethodException) {
                }
                layoutDirectionChecked = true
            }
            val method = layoutDirectionMethod
            if (method != null) {
                try {
                    method.invoke(drawable, direction)
                    return true
                } catch (e: Exception) {
                    // A failed invoke drops the cached method while the checked flag stays true,
                    // so every later call on old versions returns false without retrying.
                    layoutDirectionMethod = null
                    return false
                }
            }
            return false
        }

        // From API 23 the drawable comes back unchanged; below that, anything not already
        // TintAware, including null, is wrapped in a ProjectableDrawableWrapper.
        @JvmStatic
        fun wrapDrawableForProjection(drawable: Drawable?): Drawable? {
            if (Build.VERSION.SDK_INT >= 23) {
                return drawable
            }
            if (drawable !is TintAware) {
                val wrapper = ProjectableDrawableWrapper(drawable)
                // The isProjected lookup is stored on the wrapper class; if it fails the field
                // stays null, so the lookup is retried on the next wrap.
                if (ProjectableDrawableWrapper.isProjectedMethod == null) {
                    try {
                        ProjectableDrawableWrapper.isProjectedMethod = Drawable::class.java.getDeclaredMethod("isProjected")
                    } catch (e: Exception) {
                    }
                }
                return wrapper
            }
            return drawable
        }

        // Maps the view's state to an internal code: visibility 0 gives 2, 8 gives 3, and 4 gives
        // 4.
        @JvmStatic
        fun getVisibilityCode(view: View): Int {
            // A visible view with alpha 0 is treated like an invisible one and also gets 4.
            if (view.alpha == 0.0f && view.visibility == 0) {
                return 4
            }
            val visibility = view.visibility
            if (visibility == 0) {
                return 2
            }
            if (visibility != 4) {
                if (visibility != 8) {
                    // Any visibility value other than 0, 4 or 8 is rejected.
                    throw IllegalArgumentException("Unknown visibility $visibility")
                }
                return 3
            }
            return 4
        }

        // Returns the token stored inside the nested session bundle, or null when the bundle is
        // missing or any RuntimeException occurs, including the "Invalid parcel" thrown below.
        @JvmStatic
        fun extractSessionToken(data: Bundle): VersionedParcelable? {
            try {
                val tokenBundle = data.getParcelable<Bundle>("android.support.v4.media.session.SESSION_TOKEN2")
                if (tokenBundle == null) {
                    return null
                }
                // The class loader must be set before reading the inner entry, or the ParcelImpl
                // class may not resolve when the bundle is unparcelled.
                tokenBundle.classLoader = AppHelpers::class.java.classLoader
                val parcelable = tokenBundle.getParcelable<Parcelable>("a")
                if (parcelable !is ParcelImpl) {
                    throw IllegalArgumentException("Invalid parcel")
                }
                val token = parcelable.getVersionedParcel<VersionedParcelable>()
                return token
            } catch (e: RuntimeException) {
                return null
            }
        }

        // Returns a new, active Job with no parent; it stays active until the caller completes or
        // cancels it.
        @JvmStatic
        fun createEmptyValue(): CompletableJob {
            return Job(null)
        }

        // toIndex is exclusive, so it may equal the size: with size 5, toIndex 5 passes and 6
        // throws.
        @JvmStatic
        fun checkToIndex(toIndex: Int, listSize: Int) {
            if (toIndex <= listSize) return
            throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($listSize).")
        }

        // From API 23 only the top-level filter is cleared; on older versions the call also walks
        // into inset, wrapped and container children depth-first, so nested drawables lose their
        // filters as well.
        @JvmStatic
        fun clearColorFilterRecursive(drawable: Drawable) {
            if (Build.VERSION.SDK_INT >= 23) {
                drawable.clearColorFilter()
                return
            }
            drawable.clearColorFilter()
            if (drawable is InsetDrawable) {
                clearColorFilterRecursive(DrawableChildren.getInsetDrawable(drawable))
                return
            }
            if (drawable is DrawableWrapping) {
                // Every DrawableWrapping reaching this point is expected to be a
                // DrawableWrapperBase, which is where the wrapped child is read from.
                clearColorFilterRecursive((drawable as DrawableWrapperBase).wrapped)
                return
            }
            if (drawable !is DrawableContainer) {
                return
            }
            // A container without constant state has no children to visit, so only its own filter
            // is cleared; null children are skipped.
            val container = drawable.constantState as DrawableContainer.DrawableContainerState?
            if (container != null) {
                val childCount = container.childCount
                var i = 0
                while (i < childCount) {
                    val kid = DrawableChildren.getChild(container, i)
                    if (kid != null) {
                        clearColorFilterRecursive(kid)
                    }
                    i++
                }
            }
        }

        // Converts JSON objects to maps and JSON arrays to lists, recursively
        @JvmStatic
        fun fromJson(json: Any?): Any? {
            // JSON objects and arrays at any depth become HashMaps and ArrayLists; any other
            // value, including JSONObject.NULL, strings and numbers, is returned unchanged.
            if (json is JSONObject) {
                return jsonToMap(json)
            } else if (json is JSONArray) {
                val list = ArrayList<Any?>(json.length())
                for (i in 0 until json.length()) {
                    try {
                        list.add(fromJson(json.get(i)))
                    } catch (e: JSONException) {
                        // An element that cannot be read is logged and skipped, so the resulting
                        // list can be shorter than the array.
                        IronLog.INTERNAL.error(String.format("Could not put value into list: %s", e.message))
                    }
                }
                return list
            }
            return json
        }

        // Works together with fromJson for nested values; a null object gives an empty map, and
        // keys whose value cannot be read are logged and left out.
        @JvmStatic
        fun jsonToMap(json: JSONObject?): HashMap<String, Any?> {
            val map = HashMap<String, Any?>()
            if (json == null) return map
            val keys = json.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                try {
                    val value: Any = json.get(key)
                    map[key] = fromJson(value)
                } catch (e: JSONException) {
                    IronLog.INTERNAL.error(String.format("Could not put value in map: %s, %s", key, e.message))
                }
            }
            return map
        }

        // Emits exactly one value, then aborts with an exception that carries this collector as
        // its owner, so the code that catches it can recognise its own abort; the function never
        // returns normally.
        @JvmStatic
        suspend fun emitOnce(collector: FlowCollector<Any?>, value: Any?): Nothing {
            collector.emit(value)
            throw AbortFlowException(collector)
        }

        // Draws behind the system bars and hides them
        @JvmStatic
        fun configureSystemBars() {
            // Does nothing until the main activity exists.
            val mainActivity: MainActivity? = BaseApplication.mainActivity
            if (mainActivity == null) {
                return
            }
            val window = mainActivity.window
            // Passing false lets the content draw behind the system bars instead of being inset by
            // them.
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val decorView = window.decorView
            val helper = ViewCallback(decorView, 19)
            val controller: WindowHelper
            // Chooses a window helper by API level; the API 30 helper also needs the window
            // assigned after it is constructed.
            if (Build.VERSION.SDK_INT >= 30) {
                val controller30 = WindowHelper30(window.insetsController, helper)
                controller = controller30
                controller30.window = window
            } else if (Build.VERSION.SDK_INT >= 26) {
                controller = WindowHelper26(window, helper)
            } else if (Build.VERSION.SDK_INT >= 23) {
                controller = WindowHelper23(window, helper)
            } else {
                controller = WindowHelper16(window, helper)
            }
            // Bars are hidden before the helper's behaviour is applied.
            controller.hide(7)
            controller.applyBehavior()
            // In picture-in-picture mode, and only if the pip view exists, the activity is marked
            // as in the foreground and its content container is applied again before the overlay
            // layout refresh.
            if (Options.pip) {
                val frameLayout = mainActivity.pipView
                if (frameLayout != null) {
                    mainActivity.appInForeground = true
                    mainActivity.applyContainer(mainActivity.contentContainer)
                }
            }
            PlayerControls.applyOverlayLayout(true)
        }

        // The target must be a CompletionTargetImpl, because it is cast before being completed
        // with null.
        @JvmStatic
        fun completeWithNull(deferred: CompletionTarget) {
            (deferred as CompletionTargetImpl).complete(null)
        }

        // From API 28 the view's own metrics parameters are used directly; on older versions they
        // are rebuilt from a copy of the view's paint, so later paint changes on the view do not
        // alter the result.
        @JvmStatic
        fun createTextMetricsParams(textView: TextView): TextParams {
            val sdk = Build.VERSION.SDK_INT
            if (sdk >= 28) {
                return TextParams(TextViewApi28.getTextMetricsParams(textView))
            }
            val paint = TextPaint(textView.paint)
            var isRtl = false
            var breakStrategy: Int
            var hyphenationFrequency: Int
            // These defaults only matter below API 23; from 23 the view's own break strategy and
            // hyphenation values replace them right after.
            if (sdk >= 23) {
                breakStrategy = 1
                hyphenationFrequency = 1
            } else {
                breakStrategy = 0
                hyphenationFrequency = 0
            }
            var heuristic: TextDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR
            if (sdk >= 23) {
                breakStrategy = TextViewApi23.getBreakStrategy(textView)
                hyphenationFrequency = TextViewApi23.getHyphenationFrequency(textView)
            }
            // Password fields are always measured left-to-right.
            if (textView.transformationMethod is PasswordTransformationMethod) {
                heuristic = TextDirectionHeuristics.LTR
            } else if (sdk >= 28 && (textView.inputType and 0xf) == 3) {
                val digits = TextViewApi28.getDigitStrings(TextViewApi24.getDecimalSymbols(TextViewApi17.getTextLocale(textView)))
                val directionality = Character.getDirectionality(digits[0].codePointAt(0)).toInt()
                heuristic = if (directionality != 1 && directionality != 2) {
                    TextDirectionHeuristics.LTR
                } else {
                    TextDirectionHeuristics.RTL
                }
            } else {
                if (TextViewApi17.getLayoutDirection(textView) == 1) {
                    isRtl = true
                }
                // Explicit text-direction values 2 to 7 pick fixed heuristics, and 6 keeps
                // FIRSTSTRONG_LTR; any other value uses FIRSTSTRONG_RTL only when the layout is
                // right-to-left, so value 1 in an RTL layout gives FIRSTSTRONG_RTL.
                when (TextViewApi17.getTextDirection(textView)) {
                    2 -> heuristic = TextDirectionHeuristics.ANYRTL_LTR
                    3 -> heuristic = TextDirectionHeuristics.LTR
                    4 -> heuristic = TextDirectionHeuristics.RTL
                    5 -> heuristic = TextDirectionHeuristics.LOCALE
                    6 -> {
                    }
                    7 -> heuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL
                    else -> if (isRtl) {
                        heuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL
                    }
                }
            }
            return TextParams(paint, heuristic, breakStrategy, hyphenationFrequency)
        }

        @JvmStatic
        fun randomIntInRange(random: Random, range: IntRange): Int {
            // An empty range such as 5..4 is rejected before any number is drawn.
            if (range.isEmpty()) {
                throw IllegalArgumentException("Cannot get random in empty range: $range")
            }
            // Avoids overflowing last + 1. For 1..6 it draws nextInt(1, 7). For 10..Int.MAX_VALUE
            // it draws from 9 until MAX_VALUE and adds 1, giving 10..MAX_VALUE. Only the full Int
            // range uses plain nextInt().
            return if (range.last < Int.MAX_VALUE) {
                Random.nextInt(range.first, range.last + 1)
            } else if (range.first > Int.MIN_VALUE) {
                Random.nextInt(range.first - 1, range.last) + 1
            } else {
                Random.nextInt()
            }
        }

        // Throws the Job's cancellation exception once it is no longer active, which covers both
        // cancelled and completed jobs; a context without a Job never throws.
        @JvmStatic
        fun ensureActive(context: CoroutineContext) {
            val job: Job? = context[Job]
            if (job != null && !job.isActive) {
                throw job.getCancellationException()
            }
        }

        // Nulls sort first: (null, "a") gives -1, ("a", null) gives 1, and the same reference,
        // including two nulls, gives 0.
        @JvmStatic
        fun compareNullable(a: Comparable<Any?>?, b: Comparable<Any?>?): Int {
            if (a === b) {
                return 0
            }
            if (a == null) {
                return -1
            }
            if (b == null) {
                return 1
            }
            return a.compareTo(b)
        }

        @JvmStatic
        fun loadMascot(activity: Activity?, imageView: ImageView) {
            // Loading is skipped for a missing, destroyed or finishing activity; the load itself
            // is bound to the application context, so it is not tied to the activity's lifecycle.
            if (activity == null) return
            if (activity.isDestroyed) return
            if (activity.isFinishing) return
            // One of three suffixes is picked at random and appended to the configured base URL.
            val url = AppConfig.mascotBaseUrl.value + arrayOf("1", "2", "3").random(Random)
            // All cache variants are stored on disk, the placeholder shows while loading, and
            // dontAnimate drops the transition when the image arrives.
            Glide.with(activity.applicationContext)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.mascot_not_found)
                .dontAnimate()
                .into(imageView)
        }

        // Blurs the bitmap in place: it is copied into an allocation, blurred into a second
        // allocation of the same type, and copied back, so the bitmap passed in must be writable.
        @JvmStatic
        fun blurBitmap(context: Context, bitmap: Bitmap, radius: Int) {
            var script: RenderScript? = null
            var input: Allocation? = null
            var output: Allocation? = null
            var blur: ScriptIntrinsicBlur? = null
            try {
                script = RenderScript.create(context)
                script.messageHandler = RenderScript.RSMessageHandler()
                input = Allocation.createFromBitmap(script, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT)
                output = Allocation.createTyped(script, input.type)
                blur = ScriptIntrinsicBlur.create(script, Element.U8_4(script))
                blur.setInput(input)
                blur.setRadius(radius.toFloat())
                blur.forEach(output)
                output.copyTo(bitmap)
            } finally {
                // The finally block runs on success and on failure. From API 23 it releases every
                // RenderScript context in the process rather than only this one; before that it
                // destroys just this context.
                if (script != null) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        RenderScript.releaseAllContexts()
                    } else {
                        script.destroy()
                    }
                }
                input?.destroy()
                output?.destroy()
                blur?.destroy()
            }
        }

        // From API 29 the public method is called directly; older versions try the same call once
        // and, after a NoSuchMethodError, make every later call a no-op.
        @JvmStatic
        fun setLayoutSuppressed(viewGroup: ViewGroup, suppress: Boolean) {
            if (Build.VERSION.SDK_INT >= 29) {
                viewGroup.suppressLayout(suppress)
                return
            }
            if (suppressLayoutSupported == false) {
                return
            }
            try {
                viewGroup.suppressLayout(suppress)
            } catch (e: NoSuchMethodError) {
                suppressLayoutSupported = false
            }
        }

        // API 29+ uses the direct helper, API 23 to 28 call rebase by reflection under a shared
        // lock, and anything below 23 does nothing.
        @JvmStatic
        fun rebaseTheme(theme: Resources.Theme) {
            if (Build.VERSION.SDK_INT >= 29) {
                ThemeRebaseApi29.rebase(theme)
                return
            }
            if (Build.VERSION.SDK_INT < 23) return
            val lock = ThemeRebaseApi23.lock
            synchronized(lock) {
                // The lookup runs once per process under the lock, and the fetched flag is set
                // even when the method is missing.
                if (ThemeRebaseApi23.rebaseMethodFetched == false) {
                    try {
                        ThemeRebaseApi23.rebaseMethod = Resources.Theme::class.java.getDeclaredMethod("rebase")
                        ThemeRebaseApi23.rebaseMethod!!.isAccessible = true
                    } catch (e: NoSuchMethodException) {
                    }
                    ThemeRebaseApi23.rebaseMethodFetched = true
                }
                val method = ThemeRebaseApi23.rebaseMethod
                if (method == null) {
                    return
                }
                try {
                    method.invoke(theme)
                } catch (e: IllegalAccessException) {
                    // A failed invoke clears the cached method, so later calls return early at the
                    // null check above.
                    ThemeRebaseApi23.rebaseMethod = null
                } catch (e: InvocationTargetException) {
                    ThemeRebaseApi23.rebaseMethod = null
                }
            }
        }

        @JvmStatic
        suspend fun withTimeout(
            timeoutMillis: Long,
            block: Function2<Any?, Any?, Any?>
        ): Any? {
            // A zero or negative timeout throws at once without running the block.
            if (timeoutMillis <= 0L) {
                throw TimeoutCancellationException("Timed out immediately", null)
            }
            // The block runs in the caller's frame inside a ViewVisibility timeout coroutine that
            // wraps the caller's continuation; the result is either a value or
            // COROUTINE_SUSPENDED, with the value delivered later.
            return suspendCoroutineUninterceptedOrReturn { completion ->
                withoutUndispatchedCall(ViewVisibility(timeoutMillis, completion), block)
            }
        }

        // Schedules the timeout and runs the block in place, unwrapping its completion state
        @JvmStatic
        fun withoutUndispatchedCall(
            coroutine: ViewVisibility,
            block: Function2<Any?, Any?, Any?>
        ): Any? {
            // The timeout coroutine itself is what runs when the delay fires, after coroutine.time
            // milliseconds, using the Delay taken from the caller's context.
            val handle = LoadTracksBlock.delayOf(coroutine.uCont.context).invokeOnTimeout(coroutine.time, coroutine, coroutine.context)
            // Disposes the timer once the coroutine completes, so it cannot fire after the block
            // has finished.
            coroutine.invokeOnCompletion(UserChoice(handle, 0))
            val r: Any? = try {
                // The block gets the timeout coroutine as both receiver and continuation; an
                // exception it throws is turned into a failure state rather than escaping.
                block.invoke(coroutine, coroutine)
            } catch (e: Throwable) {
                ResultHolder(e, false)
            }
            // If the block suspended, its result arrives later through the coroutine's completion,
            // not through this return.
            if (r === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
            // Moves the job to completing with the block's result; if children are still running,
            // the caller suspends until they finish.
            val result = (coroutine as kotlinx.coroutines.JobSupport).makeCompletingOnce(r)
            if (result === DelayHelper.COMPLETING_WAITING_CHILDREN) {
                return COROUTINE_SUSPENDED
            }
            // A failure that is not this call's own timeout is rethrown. On its own timeout, a
            // failure from the block wins over the timeout; otherwise the block's raw result is
            // returned.
            if (result is ResultHolder) {
                val exception = result.cause
                if (exception !is TimeoutCancellationException || exception.coroutine !== coroutine) throw exception
                if (r is ResultHolder) throw r.cause
                return r
            }
            // A successful completion state is unboxed into the plain result value.
            return DelayHelper.unboxState(result)
        }

        @JvmStatic
        suspend fun withTimeoutOrNull(
            timeoutMillis: Long,
            block: Function2<Any?, Any?, Any?>
        ): Any? {
            // A zero or negative timeout returns null without running the block.
            if (timeoutMillis <= 0L) {
                return null
            }
            var timeoutCoroutine: ViewVisibility? = null
            try {
                return suspendCoroutineUninterceptedOrReturn { completion ->
                    val obj = ViewVisibility(timeoutMillis, completion)
                    // The coroutine is kept so the catch below can tell this call's timeout apart
                    // from one raised by a nested timeout.
                    timeoutCoroutine = obj
                    withoutUndispatchedCall(obj, block)
                }
            } catch (e: TimeoutCancellationException) {
                // Only this call's own timeout becomes null; a timeout from an inner call still
                // propagates.
                if (e.coroutine !== timeoutCoroutine) {
                    throw e
                }
                return null
            }
        }

        @JvmStatic
        fun buildEmptyRangeMessage(from: Number, until: Number): String {
            // Example: from 5 and until 5 give "Random range is empty: [5, 5).".
            return "Random range is empty: [" + from + ", " + until + ")."
        }

        // API 23+ has the single-argument overload; older versions need the context as well.
        @JvmStatic
        fun setTextAppearanceCompat(textView: TextView, resId: Int) {
            if (Build.VERSION.SDK_INT >= 23) {
                textView.setTextAppearance(resId)
            } else {
                textView.setTextAppearance(textView.context, resId)
            }
        }

        // Returns the inner callback only for wrappers on API 26+; every other callback comes back
        // as given, and this is the inverse of wrapActionModeCallback below.
        @JvmStatic
        fun unwrapActionModeCallback(callback: ActionMode.Callback?): ActionMode.Callback? {
            return if (callback is ActionCallbackWrapper && Build.VERSION.SDK_INT >= 26) callback.wrapped else callback
        }

        @JvmStatic
        fun formatTitleWithSubtitle(titleRes: Int, key: String?): String {
            // A key missing from the genre map, or a null key, falls back to R.string.music as the
            // subtitle.
            val value = AppConfig.genreMap.get(key)
            val subtitleRes = value ?: R.string.music
            val title = AppContext.context?.getString(titleRes)
            val subtitle = AppContext.context?.getString(subtitleRes)
            // With no app context both parts are null, and the result is "null - null".
            return String.format("%s - %s", title, subtitle)
        }

        @JvmStatic
        fun combineRules(vararg rules: (Any?) -> Comparable<*>?): MultiKeyComparator {
            // At least one rule is required; calling it with none throws "Failed requirement.".
            if (rules.size <= 0) throw IllegalArgumentException("Failed requirement.")
            return MultiKeyComparator(rules, 6)
        }

        @JvmStatic
        fun wrapActionModeCallback(callback: ActionMode.Callback?, textView: TextView): ActionMode.Callback? {
            // Wraps only on API 26 and 27; null callbacks and callbacks that are already wrapped
            // are returned unchanged, so wrapping never nests.
            return if (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT > 27 || callback is ActionCallbackWrapper || callback == null) callback else ActionCallbackWrapper(callback, textView)
        }

        @JvmStatic
        fun requireJob(context: CoroutineContext): Job {
            val job = context[Job]
            if (job != null) return job

            // Unlike isJobActive, a missing Job is an error here rather than counting as active.
            throw IllegalStateException("Current context doesn't contain Job in it: $context")
        }

        @JvmStatic
        fun convertTimeUnit(sourceDuration: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long {
            // Delegates to TimeUnit.convert, which truncates toward zero and saturates at
            // Long.MIN_VALUE or Long.MAX_VALUE on overflow: 1500 milliseconds to seconds gives 1.
            return targetUnit.toTimeUnit().convert(sourceDuration, sourceUnit.toTimeUnit())
        }

        @JvmStatic
        fun shufflePlayTracks(tracks: List<Track>) {
            // An empty list only shows a toast; a non-empty one is used only when the main
            // activity is alive.
            if (tracks.isNotEmpty()) {
                val mainActivity = BaseApplication.mainActivity
                if (mainActivity != null && MediaUtils.isContextAlive(mainActivity)) {
                    // The playlist gets its own copy of the tracks, so later changes to the
                    // caller's list do not affect it.
                    PlaybackController.playlist = Playlist(id = 0L, tracks = ArrayList(tracks))
                    val upper = tracks.size - 1
                    // The start position is uniform over every index: with 5 tracks it falls
                    // between 0 and 4.
                    Options.playlistPosition = if (upper < 0) 0 else java.util.Random().nextInt(upper + 1)
                    // The shuffle flag is set before startShuffle, which receives its value.
                    Options.shuffle = true
                    mainActivity.updateShuffleButton()
                    PlaylistShuffler.startShuffle(Options.shuffle, true)
                }
            } else {
                DialogHelper.showToastInTopActivity(R.string.no_tracks_in_folder_select_another_folder)
            }
        }

        // Returns one shared scope per Lifecycle. The compare-and-set loop makes concurrent
        // callers agree on a single instance: a caller that loses the race loops and returns the
        // winner's scope.
        @JvmStatic
        fun getLifecycleScope(runner: LifecycleOwner): androidx.lifecycle.LifecycleCoroutineScope {
            val lifecycle = runner.lifecycle
            while (true) {
                val existing = lifecycle.internalScopeRef.get() as LifecycleCoroutineScopeImpl?
                if (existing != null) return existing
                // SupervisorJob keeps one failing child from cancelling its siblings;
                // Main.immediate runs work at once when already on the main thread.
                val context = SupervisorJob() + Dispatchers.Main.immediate
                val impl = LifecycleCoroutineScopeImpl(lifecycle, context)
                if (lifecycle.internalScopeRef.compareAndSet(null, impl)) {
                    // The observer is registered on the main thread; if the lifecycle has already
                    // reached DESTROYED, which ranks below INITIALIZED, the new scope is cancelled
                    // instead.
                    impl.launch(Dispatchers.Main.immediate) {
                        if (lifecycle.currentState >= Lifecycle.State.INITIALIZED) {
                            lifecycle.addObserver(impl)
                        } else {
                            coroutineContext.cancel()
                        }
                    }
                    return impl
                }
            }
        }

        @JvmStatic
        fun castSegment(segment: Any?): SegmentHolder {
            // The closed marker is rejected with an explicit message before the cast; any other
            // value must already be a SegmentHolder.
            if (segment === MainDispatcherHolder.closedMarker) {
                throw IllegalStateException("Does not contain segment")
            }
            return segment as SegmentHolder
        }

        // Reads the direction through DrawableCompat from API 23; older versions use a reflective
        // lookup made once, and give 0 when it is missing or fails.
        @JvmStatic
        fun getDrawableLayoutDirection(drawable: Drawable): Int {
            if (Build.VERSION.SDK_INT >= 23) {
                return DrawableDirection.getLayoutDirection(drawable)
            }
            if (getLayoutDirectionChecked == false) {
                try {
                    getLayoutDirectionMethod = Drawable::class.java.getDeclaredMethod("getLayoutDirection")
                    getLayoutDirectionMethod!!.isAccessible = true
                } catch (e: NoSuchMethodException) {
                }
                getLayoutDirectionChecked = true
            }
            val method = getLayoutDirectionMethod
            if (method != null) {
                try {
                    return (method.invoke(drawable) as Int)
                } catch (e: Exception) {
                    // After a failed call the cached method is dropped, so this and every later
                    // call on old versions return 0.
                    getLayoutDirectionMethod = null
                    return 0
                }
            }
            return 0
        }

        @JvmStatic
        fun addBookmark(context: ContextWrapper) {
            // No bookmark is made for an empty playlist, or when the stored position is -1 or past
            // the last track.
            if (PlaybackController.playlist.hasNoTracks()) {
                DialogHelper.postToastRes(context, R.string.no_track, 1)
                return
            }
            if (Options.playlistPosition == -1 || Options.playlistPosition >= PlaybackController.playlist.tracks.size) {
                DialogHelper.postToastRes(context, R.string.no_track, 1)
                return
            }
            val mainActivity = BaseApplication.mainActivity
            if (mainActivity != null && !mainActivity.isDestroyed && !mainActivity.isFinishing) {
                // The bookmark is written on the IO dispatcher in the main activity's lifecycle
                // scope, and only while that activity is alive.
                getLifecycleScope(mainActivity).launch(Dispatchers.IO, block = BookmarkBlock(mainActivity))
            }
            DialogHelper.postToastRes(context, R.string.bookmark_added, 1)
            val applicationCtx = context.applicationContext
            if (applicationCtx != null) {
                // No vibration when the context belongs to a closing activity
                val closing = if (applicationCtx is Activity) {
                    applicationCtx.isDestroyed || applicationCtx.isFinishing
                } else if (applicationCtx is ContextWrapper) {
                    val base = applicationCtx.baseContext
                    base is Activity && (base.isDestroyed || base.isFinishing)
                } else {
                    false
                }
                if (!closing) {
                    var vibrator: Vibrator? = null
                    // From API 31 the vibrator comes from VibratorManager; earlier versions read
                    // the legacy vibrator service directly.
                    if (Build.VERSION.SDK_INT >= 31) {
                        val vibrationManager = applicationCtx.getSystemService("vibrator_manager") as VibratorManager?
                        if (vibrationManager != null) {
                            vibrator = vibrationManager.defaultVibrator
                        }
                    } else {
                        vibrator = applicationCtx.getSystemService("vibrator") as Vibrator?
                    }
                    val pattern = DialogHelper.VIBRATE_PATTERN
                    // API 26+ plays the pattern as a waveform effect; older versions pass -1,
                    // which plays the pattern once with no repeat.
                    if (Build.VERSION.SDK_INT >= 26) {
                        if (vibrator != null) {
                            vibrator.vibrate(HapticEffects.waveform(pattern))
                        }
                    } else {
                        if (vibrator != null) {
                            vibrator.vibrate(pattern, -1)
                        }
                    }
                }
            }
            val event = LyricsEvent()
            // Posts on the default bus, so every registered subscriber for this event type is
            // notified.
            AppEventBus.getDefault().post(event)
        }

        // This and the two tint helpers below pass straight through to DrawableCompat, which
        // handles the differences between API levels.
        @JvmStatic
        fun setTintModeCompat(drawable: Drawable, tintMode: PorterDuff.Mode?) {
            DrawableTint.setTintMode(drawable, tintMode)
        }

        @JvmStatic
        fun setTintListCompat(drawable: Drawable, tintColor: ColorStateList?) {
            DrawableTint.setTintList(drawable, tintColor)
        }

        @JvmStatic
        fun setTintCompat(drawable: Drawable, color: Int) {
            DrawableTint.setTint(drawable, color)
        }

        // Orders 1 to 4 choose the name comparator flags, for example 2 calls
        // sortTracksByFlags(true, false); 7 and every unknown order use the same comparator
        // argument. Returns a new sorted list and leaves the input unchanged.
        @JvmStatic
        fun sortTracksByOrder(order: Int, tracks: ArrayList<Track>): List<Track> {
            val nameComparator: List<Track>
            if (order == 1) {
                nameComparator = sortTracksByFlags(true, true, tracks)
            } else if (order == 2) {
                nameComparator = sortTracksByFlags(true, false, tracks)
            } else if (order == 3) {
                nameComparator = sortTracksByFlags(false, true, tracks)
            } else if (order == 4) {
                nameComparator = sortTracksByFlags(false, false, tracks)
            } else if (order == 7) {
                nameComparator = tracks.sortedWith(TrackOrderComparator(5))
            } else if (order == 8) {
                nameComparator = tracks.sortedWith(TrackOrderComparator(7))
            } else {
                nameComparator = tracks.sortedWith(TrackOrderComparator(5))
            }
            return nameComparator
        }

        // Uses the same order codes as sortTracksByOrder but the descending name sort and
        // different comparator arguments, for example order 3 calls
        // sortTracksByFlagsDescending(false, true).
        @JvmStatic
        fun sortTracksByOrderList(order: Int, list: ArrayList<Track>): List<Track> {
            val t: List<Track>
            if (order == 1) {
                t = sortTracksByFlagsDescending(true, true, list)
            } else if (order == 2) {
                t = sortTracksByFlagsDescending(true, false, list)
            } else if (order == 3) {
                t = sortTracksByFlagsDescending(false, true, list)
            } else if (order == 4) {
                t = sortTracksByFlagsDescending(false, false, list)
            } else if (order == 7) {
                t = list.sortedWith(TrackOrderComparator(6))
            } else if (order == 8) {
                t = list.sortedWith(TrackOrderComparator(8))
            } else {
                t = list.sortedWith(TrackOrderComparator(6))
            }
            return t
        }

        @JvmStatic
        fun sortTracksByFlags(syncPlaylists: Boolean, unpinnedOnly: Boolean, list: ArrayList<Track>): List<Track> {
            // The two flags go to the name comparator; the result is a new list, and the input
            // list keeps its order.
            val first = MultiKeyComparator(TrackNameComparator(0, syncPlaylists, unpinnedOnly), 1)
            return list.sortedWith(first)
        }

        @JvmStatic
        fun sortTracksByFlagsDescending(syncPlaylists: Boolean, unpinnedOnly: Boolean, list: ArrayList<Track>): List<Track> {
            // Differs from sortTracksByFlags only in the arguments passed to the two comparators.
            val first = MultiKeyComparator(TrackNameComparator(1, syncPlaylists, unpinnedOnly), 0)
            return list.sortedWith(first)
        }

        @JvmStatic
        fun importLyrics(activity: AppCompatActivity, track: Track, lyrics: String) {
            // The work runs in the activity's lifecycle scope, so it is cancelled when that
            // activity is destroyed.
            getLifecycleScope(activity).launch { LyricsImportJob(activity, track, lyrics) }
        }

        // Reports the started track to analytics
        @JvmStatic
        fun logTrackPlayback(track: Track, list: String) {
            // Joins artist and title and keeps at most the first 100 characters: a 130-character
            // string is cut to 100.
            var title = track.displayArtist() + " " + track.title
            if (!title.isBlank() && title.length > 100) {
                title = title.substring(0, 100)
            }
            if (PlayTracker.isTrackable(track)) {
                // Only trackable tracks fill a product, whose position comes from
                // Options.playlistPosition, with a fixed price of 1.0 and a quantity of 1.
                val product = Product()
                product.setId(MediaTextUtils.cleanVideoId(track.urlId))
                product.setName(track.title)
                product.setCategory(track.category())
                product.setBrand(track.artist)
                product.setVariant(track.variant)
                product.setPosition(Options.playlistPosition)
                product.setPrice(1.0)
                product.setQuantity(1)
                HitBuilders.ScreenViewBuilder().addImpression(product, list)
            }
            // The first matching source decides the event, checked from radio through jamendo; a
            // track matching none logs nothing, and the dropbox event carries no parameters.
            if (track.isRadio()) {
                Analytics.logEvent("radio", arrayOf(arrayOf("station", title)))
            } else if (track.isDropbox()) {
                Analytics.logEvent("dropbox", emptyArray())
            } else if (track.isHearthis()) {
                Analytics.logEvent("hearthis", arrayOf(arrayOf("title", title)))
            } else if (track.isPodcast()) {
                Analytics.logEvent("podcast", arrayOf(arrayOf("title", title)))
            } else if (track.isYoutube()) {
                Analytics.logEvent("youtube", arrayOf(arrayOf("id", title)))
            } else if (track.isJamendo()) {
                Analytics.logEvent("jamendo", arrayOf(arrayOf("id", title)))
            }
        }

        // Builds a lyrics search query from the track title and artist
        @JvmStatic
        fun searchLyrics(activity: ComponentActivity?, track: Track) {
            var trackTitle = track.title
            // The artist is appended for every source except hearthis and podcasts.
            if (!track.isHearthis() && !track.isPodcast()) {
                trackTitle = trackTitle + " - " + track.artist
            }
            // Parenthesised parts and bitrate tags are removed before trimming, so "Song (Live) -
            // Artist" becomes "Song  - Artist" after this step and "Song  - Artist" once trimmed.
            val withoutBrackets = Pattern.compile("\\(.*?\\)").matcher(trackTitle).replaceAll("")
            val withoutBitrate = Pattern.compile("\\d+kbps").matcher(withoutBrackets).replaceAll("")
            var query = withoutBitrate.trim()
            // Everything from a second dash onward is dropped: "Band - Song - Remix - X" becomes
            // "Band - Song".
            val secondDash = query.indexOf('-', query.indexOf('-') + 1)
            if (secondDash != -1) {
                query = query.substring(0, minOf(secondDash, query.length)).trim()
            }
            val cleaned = MediaTextUtils.cleanTitle(query, true)
            // If nothing usable is left after cleaning, the user sees a no-results toast and no
            // search starts.
            if (cleaned.isBlank()) {
                DialogHelper.postToastRes(activity, R.string.no_results, 1)
                return
            }
            if (activity != null) {
                getLifecycleScope(activity).launch(Dispatchers.IO, block = SearchLyricsCoroutine(cleaned, activity))
            }
        }

        // With no arguments it uses the main activity and the current track, and forces lyrics on.
        @JvmStatic
        fun showLyrics(
            activity: MainActivity? = BaseApplication.mainActivity,
            trackArg: Track = Track(),
            toggle: Boolean = false
        ) {
            if (activity == null || activity.isDestroyed || activity.isFinishing) {
                return
            }
            var track = trackArg
            // An empty track argument is replaced by the currently playing track.
            if (track.isEmpty()) {
                track = PlaybackController.getCurrentTrack()
            }
            if (track.title.isBlank() && track.artist.isBlank()) {
                DialogHelper.postToastRes(activity, R.string.no_track, 1)
                return
            }
            // With toggle the lyrics option flips; otherwise it is forced on.
            if (toggle) {
                Options.lyrics = !Options.lyrics
            } else {
                Options.lyrics = true
            }
            if (activity.isOverlayOpen()) {
                activity.closeOverlay()
            }
            if (track.lyrics.length > 0) {
                val lyricsText = track.lyrics
                // The queue is hidden and the lyrics view shown only when the option is on, but
                // the text is stored either way.
                if (Options.lyrics) {
                    Options.queue = false
                    activity.updateQueue()
                    activity.showLyricsView()
                }
                activity.setLyrics(lyricsText)
                if (Options.pip && activity.isPipShowing()) {
                    activity.updatePip()
                }
            } else {
                // Tracks without stored lyrics start a search instead of showing text.
                searchLyrics(activity, track)
            }
        }

        // Gives the current track's lyrics to the tag editor through its static fields rather than
        // intent extras, or falls back to showLyrics when there are none.
        @JvmStatic
        fun openLyricsEditor() {
            val track = PlaybackController.getCurrentTrack()
            if (track.lyrics.length > 0) {
                val lyrics = track.lyrics
                TagEditorActivity.lyricsChanged = !TagEditorActivity.lyrics.isBlank() && lyrics != TagEditorActivity.lyrics
                TagEditorActivity.lyrics = lyrics
                TagEditorActivity.editLyrics = true
                TagEditorActivity.lyricsChanged = false
                val intent = Intent(BaseApplication.mainActivity, TagEditorActivity::class.java)
                val context: Context? = BaseApplication.mainActivity
                // Without a main activity, the editor state is still set but no activity is
                // started.
                if (context != null) {
                    context.startActivity(intent.setFlags(276824064))
                }
            } else {
                showLyrics()
            }
        }

        @JvmStatic
        fun toResultValue(state: Any?): Result<Any?> {
            // A failure state becomes a failed Result carrying its cause; every other value,
            // including null, becomes a success.
            return if (state is ResultHolder) Result.failure(state.cause) else Result.success(state)
        }

        @JvmStatic
        fun setFirstBaselineToTopHeight(textView: TextView, firstBaselineToTopHeight: Int) {
            // Negative heights are rejected before any change is made.
            Preconditions.checkArgumentNonnegative(firstBaselineToTopHeight)
            if (Build.VERSION.SDK_INT >= 28) {
                TextViewApi28.setFirstBaselineToTopHeight(textView, firstBaselineToTopHeight)
                return
            }
            val fontMetricsInt = textView.paint.fontMetricsInt
            // top and ascent are negative, so the padding is the target plus that value: with
            // ascent -20 and a target of 30 the top padding becomes 10.
            val v1 = if (TextViewApi16.getIncludeFontPadding(textView)) fontMetricsInt.top else fontMetricsInt.ascent
            // A target at or below the font's own height above the baseline leaves the padding
            // unchanged.
            if (firstBaselineToTopHeight <= kotlin.math.abs(v1)) return
            textView.setPadding(textView.paddingLeft, firstBaselineToTopHeight + v1, textView.paddingRight, textView.paddingBottom)
        }

        @JvmStatic
        fun setLastBaselineToBottomHeight(textView: TextView, lastBaselineToBottomHeight: Int) {
            // There is no API 28 branch here; every version computes the bottom padding by hand.
            Preconditions.checkArgumentNonnegative(lastBaselineToBottomHeight)
            val fontMetricsInt = textView.paint.fontMetricsInt
            // bottom and descent are positive, so with descent 5 and a target of 12 the bottom
            // padding becomes 7; a target of 5 or less changes nothing.
            val v1 = if (TextViewApi16.getIncludeFontPadding(textView)) fontMetricsInt.bottom else fontMetricsInt.descent
            if (lastBaselineToBottomHeight <= kotlin.math.abs(v1)) return
            textView.setPadding(textView.paddingLeft, textView.paddingTop, textView.paddingRight, lastBaselineToBottomHeight - v1)
        }

        // Converts a value to something JSONObject/JSONArray can hold, or null if it cannot
        @JvmStatic
        fun wrapJsonValue(`object`: Any?): Any? {
            if (`object` == null) {
                return null
            }
            if (`object` is JSONArray || `object` is JSONObject) {
                return `object`
            }
            // JSONObject.NULL is passed through, so explicit JSON nulls survive the conversion.
            if (`object` == JSONObject.NULL) {
                return `object`
            }
            try {
                // Collections and maps become JSONArray and JSONObject; any exception during
                // conversion makes the whole call return null.
                if (`object` is Collection<*>) return JSONArray(`object`)
                if (`object`.javaClass.isArray) {
                    return JSONArray(Arrays.asList(`object`))
                }
                if (`object` is Map<*, *>) return JSONObject(`object`)
                // Boxed primitives and strings are returned as they are; enums and other classes
                // from java.* packages become their toString() text, and every other object is
                // returned unchanged.
                if (`object` !is Boolean && `object` !is Byte && `object` !is Char && `object` !is Double && `object` !is Float && `object` !is Int && `object` !is Long && `object` !is Short && `object` !is String) {
                    if (`object` is Enum<*>) return `object`.toString()
                    if (`object`.javaClass.getPackage().name.startsWith("java.")) {
                        return `object`.toString()
                    }
                }
                return `object`
            } catch (e: Exception) {
                return null
            }
        }

        // A null map gives an empty object; each value goes through wrapJsonValue before it is
        // put.
        @JvmStatic
        fun mapToJson(map: Map<*, *>?): JSONObject {
            val obj = JSONObject()
            if (map == null) return obj
            val it = map.entries.iterator()
            while (it.hasNext()) {
                val entry = it.next()
                try {
                    // Every key must be a String for this cast to succeed; a null from
                    // wrapJsonValue makes put remove the key, so values that cannot be converted
                    // are left out.
                    obj.put(entry.key as String, wrapJsonValue(entry.value))
                } catch (e: JSONException) {
                    // Entries that the JSON object rejects are logged and skipped, and the
                    // remaining entries are still added.
                    IronLog.INTERNAL.error(String.format("Could not map entry to object: %s, %s", entry.key, entry.value))
                }
            }
            return obj
        }
    }
}
