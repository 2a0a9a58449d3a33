/*
 * Top-level Android UI helpers: lazily read display metrics, Options-driven theming, visibility
 * setters, dp/px conversion, and toolbar and dialog setup. applyCurrentTheme either sets a style
 * and status bar color through applyTheme, or calls applyTransparentTheme. applyTransparentTheme
 * loads a tinted, optionally blurred image with Glide off the main thread and sets it as the
 * window background. getScreenWidth fills cachedScreenWidth once and shares it.
 */
package app.media3

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.util.DisplayMetrics
import android.view.Menu
import android.view.View
import android.view.WindowManager
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.actions2.CrashReporter
import app.alerts.DialogHelper
import app.alerts.LocaleAppCompatActivity
import app.themes.ThemeConstants
import atradio.app.R
import com.at.MainActivity
import com.at.components.options.Options
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.BlurTransformation
import jp.wasabeef.glide.transformations.ColorFilterTransformation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Zero means not yet measured, so getScreenWidth measures again until it reads a nonzero width.
 */
var cachedScreenWidth = 0
var cachedHeight = 0

val density by lazy { Resources.getSystem().displayMetrics.density }
/**
 * A 56 dp height rounded to pixels; at density 2.75, 56 × 2.75 + 0.5 = 154.5, which gives 154.
 */
val toolbarHeight by lazy { (56 * density + 0.5f).toInt() }
/**
 * Reads the platform status_bar_height dimension, or 0 when the system resources do not define it;
 * navBarHeight below does the same for navigation_bar_height.
 */
val statusBarHeight by lazy {
	val resources = Resources.getSystem()
	val id = resources.getIdentifier("status_bar_height", "dimen", "android")
	if (id > 0) resources.getDimensionPixelSize(id) else 0
}
val navBarHeight by lazy {
	val resources = Resources.getSystem()
	val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
	if (id > 0) resources.getDimensionPixelSize(id) else 0
}

val imageRequestOptions by lazy { RequestOptions() }

val fallbackDrawable by lazy { ColorDrawable(Color.TRANSPARENT) }

val placeholderImage by lazy { 0 }

fun applyTransparentTheme(activity: Activity, @StyleRes themeRes: Int) {

	activity.setTheme(themeRes)

	// The image load blocks on get() inside this coroutine, so the background appears later, after
	// this function has returned and made the status bar transparent.
	GlobalScope.launch {

		withContext(Dispatchers.IO) {

			try {
				// Alpha must have two hex digits to form a valid #AARRGGBB color
				val alpha = Integer.toHexString(Math.rint(Options.customThemeTransparency * 255.0 / 100.0).toInt()).padStart(2, '0')
				// For example, a transparency of 50 gives rint(127.5) = 128, which is hex 80, so
				// the tint is #80000000.
				val colorStr = "#" + alpha + "000000"

				val tintTransformation = ColorFilterTransformation(Color.parseColor(colorStr))
				val size = getDisplaySize(activity, false)

				// With no custom theme set, no image is loaded and the window keeps its style
				// background.
				if (Options.customTheme.isNotEmpty()) {

					// A ThemeConstants.defaultTheme other than -1 is loaded instead of
					// Options.customTheme.
					val request = Glide.with(activity.applicationContext)
						.load(if (ThemeConstants.defaultTheme != -1) ThemeConstants.defaultTheme else Options.customTheme)

					val transformed = if (Options.customThemeBlur != 0) {
						// Any nonzero customThemeBlur adds a blur of radius 40 and sampling 6
						// before tinting and cropping.
						request.transform(BlurTransformation(40, 6), tintTransformation, CenterCrop())
					} else {
						request.transform(tintTransformation, CenterCrop())
					}

					// The shorter side is used as width and the longer as height, so the image is
					// sized for portrait whatever the current rotation.
					val drawable = transformed.submit(
						Math.min(size.y, size.x),
						Math.max(size.y, size.x)
					).get()

					// The window background is changed on the main thread.
					withContext(Dispatchers.Main) { activity.window.setBackgroundDrawable(drawable) }
				}

			} catch (e: Throwable) {
				// Any error, from color parsing to the image load, is reported rather than thrown.
				CrashReporter.report(e, false)
			}
		}
	}

	activity.window.statusBarColor = Color.TRANSPARENT
}

@Suppress("deprecation")
fun getScreenWidth(context: Context?): Int {

		// A null context leaves the metrics at zero, so the cache stays 0 and the next call tries
		// again.
		if (cachedScreenWidth == 0) {

			val dm = DisplayMetrics()

			val wm = context?.applicationContext?.getSystemService(Context.WINDOW_SERVICE) as WindowManager?

			wm?.defaultDisplay?.getMetrics(dm)

			cachedScreenWidth = dm.widthPixels
		}

		return cachedScreenWidth
	}

/**
 * Rounds to the nearest dp; 154 px at density 2.75 gives 56 + 0.5, which truncates to 56.
 */
fun pxToDp(px: Int) = (px / density + 0.5).toInt()

fun getLocalizedName(context: Context, name: String): String {

	// Only two-character names are looked up in genreMap and turned into their string resource;
	// any other name, or a code not in the map, is returned unchanged.
	if (name.length == 2) {

		AppConfig.genreMap[name]?.let { return context.getString(it) }
	}

	return name
}

/**
 * With real false, the size excludes system decorations; if there is no WindowManager, the result
 * is (0, 0).
 */
fun getDisplaySize(context: Context, real: Boolean = false): Point {
	val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
	val display = wm?.defaultDisplay
	val size = Point()

	if (real) {
		display?.getRealSize(size)
	} else {
		display?.getSize(size)
	}

	return size
}

/** Gives every view the same visibility (View.VISIBLE, INVISIBLE or GONE). */
fun setVisibilityForAll(views: Array<View>, visibility: Int) {
	for (view in views) {
		view.visibility = visibility
	}
}

fun hideAll(vararg views: View) {
	for (view in views) {
		view.visibility = View.GONE
	}
}

/**
 * Recolors the drawable in place for these three types; any other type, or null, is left as is.
 */
fun tint(color: Int, drawable: Drawable?) {

	when (drawable) {
		is ShapeDrawable -> drawable.paint.color = color
		is GradientDrawable -> drawable.setColor(color)
		is ColorDrawable -> drawable.color = color
		else -> {}
	}
}

fun Activity.applyCurrentTheme() {

	// The two custom dark cases share one transparent style. The transparent branches skip
	// applyTheme, so Options.light keeps its old value. Unknown themes fall back to Dark Diamond
	// with a transparent status bar.
	when (Options.theme) {
		ThemeConstants.THEME_DARK_DIAMOND -> applyTheme(
			R.style.AtDarkDiamondTheme,
			R.color.black
		)
		ThemeConstants.THEME_WHITE_STAR -> applyTheme(
			R.style.AtWhiteStarTheme,
			R.color.primaryDark
		)
		ThemeConstants.THEME_MOUNTAIN_SUNRISE -> applyTheme(
			R.style.AtMountainSunriseTheme,
			R.color.transparent
		)
		ThemeConstants.THEME_FIRE_SPEED -> applyTheme(
			R.style.AtFireSpeedTheme,
			R.color.transparent
		)
		ThemeConstants.THEME_APP_CUSTOM_DARK -> applyTransparentTheme(
			this,
			R.style.AtAppCustomDarkThemeTransparent
		)
		ThemeConstants.THEME_APP_CUSTOM_LIGHT -> applyTransparentTheme(
			this,
			R.style.AtAppCustomThemeLightTransparent
		)
		ThemeConstants.THEME_CUSTOM_DARK -> applyTransparentTheme(
			this,
			R.style.AtAppCustomDarkThemeTransparent
		)
		else -> {
			applyTheme(R.style.AtDarkDiamondTheme, R.color.transparent)
		}
	}
}

fun Activity.applyLightOrDarkTheme() {

	setTheme(if (Options.light) R.style.AppThemeLight else R.style.AppThemeDark)

	window.statusBarColor = if (Options.light) 0xFFFF5722.toInt() else 0xFF000000.toInt()
}

fun Activity.applyTheme(themeId: Int, statusBarColor: Int) {

	// Only the White Star style counts as light; every other style passed here sets Options.light
	// to false.
	Options.light = themeId == R.style.AtWhiteStarTheme

	setTheme(themeId)

	// statusBarColor is a color resource id, resolved here to its color value.
	window.statusBarColor = resources.getColor(statusBarColor)
}

inline fun View?.setVisibleOrInvisible(toShow: Boolean) {
	if (null != this) {
		visibility = if (toShow) View.VISIBLE else View.INVISIBLE
	}
}

inline fun setVisibilityAll(views: Array<out View?>, visibility: Int) {

	for(view in views) {

		view?.visibility = visibility
	}
}

inline fun Menu.showMenuItems(idResources: Array<Int>) {
	idResources.forEach {
		findItem(it).isVisible = true
	}
}

fun View?.setVisibleOrGone(toShow: Boolean) {
	this?.let {
		it.visibility = if (toShow) View.VISIBLE else View.GONE
	}
}

/**
 * Needs R.id.ma_toolbar in the current layout; its navigation button finishes the activity.
 */
fun AppCompatActivity.setupToolbar() = findViewById<Toolbar>(R.id.ma_toolbar).let {
	setSupportActionBar(it)
	supportActionBar?.run {
		setDisplayHomeAsUpEnabled(true)
		setHomeButtonEnabled(true)
	}
	it.setNavigationOnClickListener { finish() }
}

/**
 * For example, 16 dp at density 3.0 gives 48.5, which truncates to 48 px.
 */
fun dpToPx(context: Context, dp: Int) =
	(dp * context.resources.displayMetrics.density + 0.5f).toInt()

/** [dpToPx] for this context. */
@JvmName("contextDpToPx")
fun Context.dpToPx(dp: Int) = dpToPx(this, dp)

/**
 * Sets BRIGHTNESS_OVERRIDE_NONE, so the window follows the system brightness instead of setting
 * its own.
 */
fun MainActivity.setMaxBrightness() {
	val lp = window.attributes
	lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
	window.attributes = lp
}

fun LocaleAppCompatActivity.showClearHistoryDialog(searchHistory: Boolean) {

	// searchHistory picks both the message and what OK clears: the in-memory
	// AutoCompleteTask.history, or the stored watch history with its cache.
	val message = if (searchHistory) R.string.clear_search_history_confirmation else R.string.clear_watch_history_confirmation

	val builder = AlertDialog.Builder(this, DialogHelper.DIALOG_THEME)
	builder.setMessage(message)
	builder.setPositiveButton(R.string.ok) { _, _ ->
		
		val activity = this
		if (searchHistory) {

			activity.runOnUiThread {
				AutoCompleteTask.history.clear()
			}

		} else {

			// Clears the watch history cache and its stored string; only this branch shows a
			// toast.
			Options.watchHistoryCache = null
			Options.watchHistory = ""
			
			activity.runOnUiThread {
				toast(R.string.watch_history_cleared)
			}
		}
	}.setNegativeButton(R.string.cancel, null).show()
}

/**
 * Dismisses only a showing dialog whose context, or whose ContextWrapper's base context, is not a
 * destroyed or finishing Activity; a null context skips dismissal.
 */
fun ProgressDialog?.dismissSafely() {
	if (null != this && this.isShowing) {
		context?.let {
			if (it is Activity) {
				if (it.isDestroyed || it.isFinishing) return
			} else if (it is ContextWrapper) {
				val baseContext = it.baseContext
				if (
					baseContext is Activity
					&&
					(baseContext.isDestroyed || baseContext.isFinishing)
				) return
			}
			dismiss()
		}
	}
}
