/*
 * Builds and shows the app's AlertDialogs, toasts, text-input dialogs and a WebView dialog from
 * one shared object. Most dialogs use DIALOG_THEME, which is chosen from Options.light when the
 * object is first used. Toasts are posted to BaseApplication.mainHandler, so callers may be on any
 * thread. The ToastRunnable and showCenteredToast paths cancel the toast held in currentToast
 * before storing the new one, so toasts replace each other rather than stack. showAlertDialog
 * tracks currentDialog and drops a request while that dialog is showing, input dialogs hand
 * validation to InputClickListener, and every web dialog goes through showWebPage.
 */
package app.alerts

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.InputType
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import app.actions2.ActionDialogClickListener
import app.actions2.BuildFlags
import app.actions2.CancelDialogListener
import app.actions2.CrashReporter
import app.actions2.DialogButtonListener
import app.actions2.DismissClickListener
import app.core.AppContext
import app.media3.MediaTextUtils
import app.media3.LocaleUtils
import app.media3.PermissionHelper
import app.media3.YoutubeConfig
import app.media3.AppConfig
import app.media3.cachedHeight
import app.media3.getScreenWidth
import java.util.Locale

object DialogHelper {

    @JvmField
    var currentToast: Toast? = null

    @JvmField
    var currentDialog: AlertDialog? = null

    @JvmField
    val VIBRATE_PATTERN = longArrayOf(500L, 20L, 100L, 60L, 100L)

    /**
     * Read once, when the object initializes. A later change to Options.light has no effect here
     * unless this var is reassigned.
     */
    @JvmField
    var DIALOG_THEME: Int = if (Options.light) R.style.AlertDialogLight else R.style.AlertDialogDark

    /**
     * Uses the overlay window type on API 26 and up and the older system-alert type below that.
     * showDialogSafely applies it only when overlay permission is held.
     */
    @JvmField
    val WINDOW_TYPE = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_SYSTEM_ALERT

    /**
     * Prepares a plain EditText for a dialog and returns a FrameLayout that holds it with the wide
     * horizontal margin on both sides. The field's layout params are replaced. The field must not
     * already have a parent, because addView throws in that case.
     */
    fun wrapEditText(context: Context, text: EditText): FrameLayout {
        text.gravity = Gravity.TOP or Gravity.START
        text.isHorizontalScrollBarEnabled = false
        // mutate() gives this field its own drawable state, so the primary-color tint does not
        // spread to other fields that share the same background.
        text.background.mutate().setColorFilter(context.resources.getColor(R.color.primary), PorterDuff.Mode.SRC_ATOP)

        val wrapper = FrameLayout(context)

        val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)

        params.leftMargin = context.resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin_wide)
        params.rightMargin = context.resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin_wide)

        text.layoutParams = params

        wrapper.addView(text)

        return wrapper
    }

    fun cancelToast() {
        currentToast?.cancel()
        currentToast = null
    }

    /**
     * Nothing is shown when context is null. Both button labels are string resources, and
     * cancelable decides whether back or an outside tap closes the dialog.
     */
    fun showConfirmDialog(context: Context?, messageRes: Int, positiveListener: DialogInterface.OnClickListener?, negativeListener: DialogButtonListener?,
                          buttonTextRes: Int, buttonCancelRes: Int, cancelable: Boolean) {
        context?.let {
            val builder = AlertDialog.Builder(it, DIALOG_THEME)

            builder.setMessage(messageRes)

            builder.setPositiveButton(buttonTextRes, positiveListener)
                    .setNegativeButton(buttonCancelRes, negativeListener)
                    .setCancelable(cancelable)
                    .show()
        }
    }

    /**
     * OK runs listener and closes the dialog. Cancel has no listener, so it only closes it.
     */
    fun showMessageDialog(activity: MainActivity, message: String?, listener: DialogInterface.OnClickListener?) {
        val builder = AlertDialog.Builder(activity, DIALOG_THEME)

        builder.setMessage(message)

        builder.setPositiveButton(R.string.ok, listener)
                .setNegativeButton(R.string.cancel, null)
                .show()
    }

    fun showYesNoDialog(activity: MainActivity, title: String?, message: String?, listener: DialogInterface.OnClickListener?) {
        val builder = AlertDialog.Builder(activity, DIALOG_THEME)

        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.yes, listener)
                .setNegativeButton(R.string.no, null)
                .show()
    }

    /**
     * Builds the same tinted, margined input as wrapEditText, but as an AutoCompleteTextView with
     * genre suggestions. It returns the field, for reading its text, and its wrapper, for setView.
     */
    fun createAutoCompleteInput(context: Context) : Pair<AutoCompleteTextView, ViewGroup> {
        return with(AutoCompleteTextView(context)) {
            setAdapter(buildSuggestionAdapter(context))
            // A threshold of 1 opens the suggestion list after the first typed character.
            threshold = 1
            inputType = InputType.TYPE_CLASS_TEXT
            gravity = Gravity.TOP or Gravity.START;
            background.mutate().setColorFilter(context.resources.getColor(R.color.primary), PorterDuff.Mode.SRC_ATOP);

            val wrapper: ViewGroup = FrameLayout(context)

            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)

            params.leftMargin = context.resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin_wide)
            params.rightMargin = context.resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin_wide)

            layoutParams = params

            wrapper.addView(this)

            Pair(this, wrapper)
        }
    }

    /**
     * The message comes from msg when it is not empty, otherwise from msgRes unless that is -1,
     * otherwise it is empty. For example, msg "" with msgRes set to a string resource shows that
     * string. A negative button is added only for a non-empty cancelName, while cancel is always
     * given to the cancel listener used for back or outside taps. This dialog takes the context's
     * own theme rather than DIALOG_THEME.
     */
    fun showAlertDialog(context: Context, title: String = "", msg: String = "", msgRes: Int = -1, actionName: String = context.getString(R.string.ok), action: EmptyAction = EmptyAction.DEFAULT_ACTION,
                        cancelName: String = "", cancel: EmptyAction = EmptyAction.DEFAULT_CANCEL) {
        // Only one dialog is tracked here. While the previous one is still showing, this call is
        // dropped without showing anything.
        if (currentDialog == null || !currentDialog!!.isShowing) {
            var message = msg
            if (message.isEmpty()) {
                message = if (msgRes != -1) context.getString(msgRes) else ""
            }

            val builder = AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(actionName, ActionDialogClickListener(action, 1))
                    .setOnCancelListener(CancelDialogListener(cancel, 1))

            if (cancelName.isNotEmpty()) {
                builder.setNegativeButton(cancelName, ActionDialogClickListener(cancel, 2))
            }

            // The reference is kept after the dialog closes, so the guard above relies on
            // isShowing to tell whether it is still up.
            currentDialog = builder.create()
            currentDialog?.show()
        }
    }

    fun showInfoDialog(context: Context?, message: String?) {
        context?.let {
            val builder = AlertDialog.Builder(it, DIALOG_THEME)

            builder.setMessage(message)

            builder.setPositiveButton(R.string.ok, null)
                    .show()
        }
    }

    /**
     * The field is an AutoCompleteTextView fed by buildSuggestionAdapter when adapter is non-null,
     * and a plain EditText otherwise. Accepted text reaches callback only through
     * InputClickListener, which checks its length against min and max.
     */
    fun showInputDialog(context: Context, title: Int, actionText: Int, callback: (String) -> Unit, lines: Int, existing: String, min: Int, max: Int, adapter: ArrayAdapter<*>?) {
        val builder = AlertDialog.Builder(context, DIALOG_THEME)

        builder.setTitle(title)

        val input = if (adapter != null) {
            AutoCompleteTextView(context).apply {
                setAdapter(buildSuggestionAdapter(context))
                threshold = 1
                inputType = InputType.TYPE_CLASS_TEXT
                gravity = Gravity.TOP or Gravity.START;
                background.mutate().setColorFilter(context.resources.getColor(R.color.primary), PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            EditText(context)
        }

        input.inputType = InputType.TYPE_CLASS_TEXT
        input.setSingleLine(false)

        // A lines value of 4 gives a field four rows tall that may grow to five. A value of 1 or
        // less leaves the default height.
        if (lines > 1) {
            input.setLines(lines)
            input.maxLines = lines + 1
        }

        // Blank existing text leaves the field empty instead of prefilling it with whitespace.
        if (!existing.isBlank()) {
            input.setText(existing)
        }

        builder.setView(wrapEditText(context, input))
        builder.setPositiveButton(actionText, DismissClickListener(4))

        val dialog = builder.create()
        dialog.show()
        // The button exists only once the dialog is shown, so this must come after show(). Setting
        // the button's own click listener replaces the builder's automatic dismiss, so the dialog
        // stays open when the text is rejected.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(InputClickListener(input, min, context, max, dialog, callback))
    }

    /**
     * Defaults are four lines, no prefilled text, 4 to 255 characters and no suggestions.
     */
    fun showInputDialog(context: Context, title: Int, actionText: Int, callback: (String) -> Unit, lines: Int = 4, existing: String = "", min: Int = 4, max: Int = 255) {
        showInputDialog(context, title, actionText, callback, lines, existing, min, max, null)
    }

    /**
     * Returns null for a null context. Each genre in AppConfig.genreMap that has a positive
     * resource id and is not excluded adds its name in the current language. When the default
     * language is not English, the same names are added again from English resources, and then
     * duplicates are removed.
     */
    fun buildSuggestionAdapter(context: Context?): ArrayAdapter<String>? {
        context?.let { ctx ->
            var suggestions = arrayOf<String>()
            var suggestionsEnglish = arrayOf<String>()

            // Genres are only collected while the owning activity is still alive
            val activity = if (ctx is Activity) ctx else (ctx as? ContextWrapper)?.baseContext as? Activity

            // The activity is either the context itself or the base of one wrapper. When it is
            // destroyed or finishing, no names are collected and the adapter comes back empty. A
            // context with no activity behind it is still read.
            if (activity == null || !(activity.isDestroyed || activity.isFinishing)) {
                AppConfig.genreMap.entries.forEach {
                    val genre = it.key
                    val value = it.value

                    if (!YoutubeConfig.excludedGenres.value.contains(genre) && value > 0) {
                        suggestions += ctx.getString(value)
                    }
                }
            }

            if (Locale.getDefault().language != "en") {
                if (activity == null || !(activity.isDestroyed || activity.isFinishing)) {
                    AppConfig.genreMap.entries.forEach {
                        val genre = it.key
                        val value = it.value

                        if (!YoutubeConfig.excludedGenres.value.contains(genre) && value > 0) {
                            // Adds an empty entry when the English resources come back null.
                            suggestionsEnglish += LocaleUtils.getEnglishResources(ctx)?.getString(value) ?: ""
                        }
                    }
                }

                suggestions += suggestionsEnglish
            }

            // toSet keeps first-seen order. A name spelled the same in both languages, such as an
            // untranslated genre, is therefore listed once, at its localized position.
            suggestions = suggestions.toSet().toList().toTypedArray()

            return ArrayAdapter(ctx, android.R.layout.simple_list_item_1, suggestions)
        }

        return null
    }

    /**
     * Nothing happens when the dialog has no window. With overlay permission, the window is
     * switched to WINDOW_TYPE before showing. An exception from show() is passed to CrashReporter
     * instead of reaching the caller.
     */
    @JvmStatic
    fun showDialogSafely(context: Context?, d: AlertDialog) {
        if (d.window != null) {
            context?.let {
                if (PermissionHelper.hasOverlayPermission(it)) {
                    d.window?.setType(WINDOW_TYPE)
                }
            }


            try {
                d.show()
            } catch (e: Exception) {
                CrashReporter.report(e, false)
            }
        }
    }

    @JvmStatic
    fun postToastWithStyle(context: Context?, textStyleRes: Int, message: String) {
        if (!message.isBlank()) {
            BaseApplication.mainHandler.post(ToastStringRunnable(context, textStyleRes, message, 0))
        }
    }

    @JvmStatic
    fun postToastMessage(context: Context?, message: String) {
        if (!message.isBlank()) {
            BaseApplication.mainHandler.post(ToastStringRunnable(context, 0, message, 1))
        }
    }

    /**
     * Returns the Handler.post result, which is true when the runnable was queued. ToastRunnable
     * type 0 skips a destroyed or finishing activity and otherwise replaces currentToast.
     */
    @JvmStatic
    fun postToastRes(context: Context?, messageRes: Int, duration: Int): Boolean {
        return BaseApplication.mainHandler.post(ToastRunnable(context, messageRes, duration, 0))
    }

    @JvmStatic
    fun postLongToastRes(context: Context?, messageRes: Int) {
        postToastRes(context, messageRes, Toast.LENGTH_LONG)
    }

    /**
     * Targets AppContext.currentContext. It returns without posting when that context is null, or
     * when it or its base context is a destroyed or finishing activity.
     */
    @JvmStatic
    fun showToastInTopActivity(messageRes: Int) {
        val context = AppContext.currentContext
        if (context != null) {
            if (context is Activity && (context.isDestroyed || context.isFinishing)) return
            else {
                val base = context.baseContext
                if (base is Activity && (base.isDestroyed || base.isFinishing)) return
            }

            BaseApplication.mainHandler.post(ActivityToastRunnable(context, messageRes, Toast.LENGTH_LONG, 0))
        }
    }

    /** A loaded list came back without tracks. */
    @JvmStatic
    fun notifyEmptyPlaylist() {
        showToastInTopActivity(R.string.no_results_1)
    }

    @JvmStatic
    fun postDialogTask(context: Context?, messageRes: Int) {
        BaseApplication.mainHandler.post(DialogRunnable(messageRes, 0, context, true))
    }

    @JvmStatic
    fun postCenteredToast(context: Context?, messageRes: Int) {
        BaseApplication.mainHandler.post(ToastRunnable(context, messageRes, Toast.LENGTH_LONG, 1))
    }

    /**
     * Called directly or from ToastRunnable on the main handler. The previous currentToast is
     * cancelled first, so only this toast stays on screen.
     */
    @JvmStatic
    fun showCenteredToast(context: Context, messageRes: Int, duration: Int) {
        val message = context.getString(messageRes)

        cancelToast()
        currentToast = Toast.makeText(context, message, duration)

        currentToast?.setGravity(Gravity.CENTER, 0, 0)
        currentToast?.show()
    }

    fun showWebDialog(activity: MainActivity, url: String, javaScript: Boolean, wideViewport: Boolean) {
        showWebPage(activity, url, javaScript, wideViewport)
    }

    /**
     * Opens url in a WebView inside a DIALOG_THEME dialog with a Close button, and does nothing
     * for a null context. A scaleHeight of 0 means full height with a transparent window
     * background; any other value means 75% of the screen height. interceptBack makes the dialog
     * non-cancelable and routes key presses to WebViewKeyListener.
     */
    @JvmStatic
    fun showWebPage(context: Context?, url: String, javaScript: Boolean = false, wideViewport: Boolean = false, customUserAgent: Boolean = false, domStorage: Boolean = false, scaleHeight: Int = 1, interceptBack: Boolean = false) {
        context?.let { ctx ->
            val builder = AlertDialog.Builder(ctx, DIALOG_THEME)
            val webView = WebView(ctx)

            val webSettings = webView.settings

            // customUserAgent selects the agent in MediaTextUtils.chromeUserAgent. Otherwise the
            // device default is kept only if it contains "mobile" in any letter case. A default
            // without that word, or one that could not be read, is replaced by the configured
            // mobile agent; for example, an agent lacking "Mobile" gets the mobile one.
            webSettings.userAgentString = when {
                customUserAgent -> MediaTextUtils.chromeUserAgent.value
                else -> run {
                    val userAgentString = try {
                        WebSettings.getDefaultUserAgent(ctx)
                    } catch (e: Exception) {
                        CrashReporter.report(e, false)
                        null
                    }

                    userAgentString?.let {
                        if (!it.lowercase(Locale.getDefault()).contains("mobile")) {
                            YoutubeConfig.mobileUserAgent.value
                        }
                        else {
                            userAgentString
                        }
                    }
                    ?: YoutubeConfig.mobileUserAgent.value
                }
            }

            if (javaScript) webSettings.javaScriptEnabled = true
            if (domStorage) webSettings.domStorageEnabled = true
            if (wideViewport) webSettings.useWideViewPort = true

            // If dark theme is enabled use webview dark theme
            if (!Options.light) {
                // Applies only in dark mode. forceDark is set from API 29, and algorithmic
                // darkening is also allowed from API 33.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                        !Options.light) {
                        webView.getSettings()?.let { settings ->
                            settings.isAlgorithmicDarkeningAllowed = true
                        }
                    }
                    webView.getSettings()?.let { settings ->
                        @Suppress("DEPRECATION")
                        settings.forceDark = WebSettings.FORCE_DARK_ON
                    }
                }
            }

            // Links followed in the page load in this same WebView instead of leaving the dialog.
            webView.webViewClient = LoadInViewWebViewClient()
            webView.loadUrl(url)

            builder.setView(webView)
            builder.setNegativeButton(R.string.close, DismissClickListener(3))

            val dialog = builder.create()

            if (interceptBack) {
                dialog.setCancelable(false)

                dialog.setOnKeyListener(WebViewKeyListener(webView, dialog))
            }
            else {
                dialog.setCancelable(true)
            }

            dialog.show()

            val width = getScreenWidth(ctx)
            var height = cachedHeight

            // A value of 0 marks the cache as unset. The display height is then read once from the
            // window manager and stored in cachedHeight for later calls.
            if (height == 0) {
                val displayMetrics = DisplayMetrics()
                val windowManager = ctx.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager?

                windowManager?.defaultDisplay?.getMetrics(displayMetrics)
                cachedHeight = displayMetrics.heightPixels

                height = displayMetrics.heightPixels
            }

            // adjust height
            height = if (scaleHeight != 0) {
                (height * 0.75).toInt()
            } else {
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                height
            }

            // Set after show() so this size overrides the dialog's default window layout. With a
            // non-zero scaleHeight, a 2000-pixel height becomes (2000 * 0.75).toInt() = 1500.
            dialog.window?.setLayout(width, height)
        }
    }

    fun showHomePage(context: Context?) {
        showWebPage(context, YoutubeConfig.homePageUrl.value, javaScript = true)
    }

    fun showLocalizedDocument() {
        val locale = LocaleUtils.getDeviceLocale()

        // Chinese is chosen by script: Hans maps to zh-CN and Hant to zh-TW. Other Chinese locales
        // and all other languages use the bare language code, and no locale gives an empty string.
        val lang = if (locale != null) {
            if (locale.language == "zh" && locale.script == "Hans")
                "zh-CN"
            else if (locale.language == "zh" && locale.script == "Hant")
                "zh-TW"
            else
                locale.language
        }
        else {
            ""
        }

        val landingUrl = run {
            // English and an empty code use the base page. Any other code adds a suffix: fr gives
            // base + "-fr.html", while en gives base + ".html".
            YoutubeConfig.documentBaseUrl.value + (if (lang != "en" && lang.isNotEmpty()) "-" + lang else "") + ".html"
        }

        // Shown over BaseApplication.mainActivity with JavaScript on, at full height (scaleHeight
        // 0), with back handled by the WebView key listener.
        showWebPage(BaseApplication.mainActivity, landingUrl, true, false, false, false, 0, true)
    }

    fun showSecondaryPage(activity: LocaleAppCompatActivity) {
        showWebPage(activity, YoutubeConfig.secondaryPageUrl.value, true, false)
    }

    /**
     * Shows the generic error string as a long toast in the current top activity.
     */
    fun showError() {
        if (BuildFlags.debug) Log.getStackTraceString(Exception())
        showToastInTopActivity(R.string.error)
    }

    /** A question with OK and Cancel; OK runs [positiveListener]. */
    fun showConfirmDialog(context: Context?, message: String, positiveListener: DialogInterface.OnClickListener?) {
        context?.let {
            AlertDialog.Builder(it, DIALOG_THEME)
                .setMessage(message)
                .setPositiveButton(R.string.ok, positiveListener)
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }

    /** Posts a toast of [messageRes] for [duration] (Toast.LENGTH_SHORT unless given). */
    @JvmStatic
    fun showToast(context: Context?, messageRes: Int, duration: Int = Toast.LENGTH_SHORT) {
        postToastRes(context, messageRes, duration)
    }

    /** Posts a toast of [message] for [duration]; blank messages are ignored. */
    @JvmStatic
    fun showToastText(context: Context?, duration: Int, message: String) {
        if (context == null || message.isBlank()) return
        // This toast is not stored in currentToast, so cancelToast and later toasts do not cancel
        // it.
        BaseApplication.mainHandler.post { Toast.makeText(context, message, duration).show() }
    }

    /** [message] with OK and Cancel, OK only closing it. */
    fun showMessageDialog(activity: MainActivity, message: String?) {
        showMessageDialog(activity, message, null)
    }

    /** A short message from [messageRes]; [duration] is a Toast length (0 is short). */
    fun showMessage(context: Context?, messageRes: Int, duration: Int) = showToast(context, messageRes, duration)

    /** Tells the user that the subscription could not be started, as any other error is shown. */
    fun showSubscriptionError() = showError()
}
