package com.at

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.actions2.ActivityRefreshCoroutine
import app.actions2.ActivityStateCoroutine
import app.actions2.backgroundTaskCoroutine
import app.actions2.CoreApplication
import app.actions2.CrashReporter
import app.actions2.playTrackCoroutine
import app.actions2.PlaybackController
import app.actions2.pollLoopCoroutine
import app.actions2.refreshEvent
import app.actions2.StartupStep
import app.actions2.TrackingHelper
import app.actions2.isPictureInPictureSupported
import app.alerts.DialogHelper
import app.core.AppContext
import app.player.PlayerControls
import app.settings.OptionsPersister
import atradio.app.R
import com.at.components.options.Options
import com.bumptech.glide.Glide
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.QueryPurchasesParams
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import purchase.billing.PurchaseVerifier
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.lang.reflect.Field
import java.util.HashMap
import java.util.Properties

/**
 * Application class that prepares global app state: billing, process lifecycle observation,
 * stored options, dialog theme and analytics.
 */
class BaseApplication : CoreApplication() {

    /**
     * Lifecycle of this object is bound to the application's process.
     */
    @JvmField
    val appScope = lazy(StartupStep.localeStep)

    /**
     * Initializes global references, such as [AppContext] instance.
     * This allows access to application context from anywhere in the app
     * without needing to pass it explicitly.
     */
    init { AppContext.instance = this }
    init { context = this }

    companion object {

        /** The activity in front: the main activity while it is alive, else none. */
        val currentActivity: Activity?
            get() = mainActivity?.takeIf { !it.isDestroyed && !it.isFinishing }

        /** The application, for the Java helpers that read it while their class loads (HolidayUtils). */
        @JvmField var context: Context? = null

        @JvmField var debugMode = false
        @JvmField var isReady = false
        @JvmField var hasStarted = false

        /** Set once a stored playlist has been handed to the player; kept as [hasStarted]. */
        var playlistLoaded: Boolean
            get() = hasStarted
            set(value) {
                hasStarted = value
            }

        @JvmField var webViewReady = false
        @JvmField var pendingPlay = false
        @JvmField var pendingResume = false
        @JvmField var isLoading = false
        @JvmField var wasAdShown = false
        @JvmField var mainActivity: MainActivity? = null
        @JvmField var flagQ = false
        @JvmField var analytics : FirebaseAnalytics? = null
        @JvmField var flagX = false
        @JvmField var flagY = false
        @JvmField val sharedState = TrackingHelper()
        @JvmField val mainHandler = Handler(Looper.getMainLooper())
        @JvmField var streamExtractorMap: HashMap<String, StreamExtractor> = HashMap()
        @JvmField var dummyFlag = true
        @JvmField var flagR = true
        @Volatile @JvmField var lastQuery: String = ""
        @JvmField var lastTitle = ""
        @JvmField var lastPath = ""
        /** The last search text, carriage returns stripped, in its original case. */
        @JvmField var lastSearchText = ""
        /** The station search address the last station search was set to (a format of the query). */
        @JvmField var stationSearchUrl = ""
        @JvmField var flagW = true
        @JvmField var flagZ = true
        /**
         * Lists fetched for import, keyed by the importer's cache key, so reopening an import
         * dialog shows them without a new request. Replaced by an empty map when they go stale.
         */
        @JvmField var pendingMap: HashMap<String, Any?> = HashMap()
        /** Set while videos are offered the split screen: a video tap then asks where to play it. */
        @JvmField var splitScreenEnabled = false
        /** Set to let the next search download be skipped; the search clears it as it skips. */
        @JvmField var skipNextSearch = false

        /** Tells the subscribers that stored tracks or playlists changed (a DataChangedEvent). */
        @JvmStatic
        fun onDataChanged() {
            org.greenrobot.eventbus.EventBus.getDefault().post(app.media.playlist.DataChangedEvent())
        }

        /**
         * Runs the startup work that depends on readiness and on the check interval.
         *
         * Nothing happens when the app is not ready and no interval is pending. When the app is
         * ready and no interval is pending, a refresh runs once on the main thread and the player
         * service is bound. Afterwards, if playback allows it, the main activity state is refreshed.
         */
        @JvmStatic
        suspend fun runStartupTasks(app: BaseApplication) {
            // When AppContext.lastCheck is -1 the tick is -1. Otherwise lastCheck is restamped
            // with the current time and the tick takes AppContext.interval, so reading the tick
            // also changes lastCheck.
            val tick =
                if (AppContext.lastCheck == -1L) -1L else {
                    AppContext.lastCheck = System.currentTimeMillis()
                    AppContext.interval
                }
            // Any tick other than -1 counts as a pending interval. That includes an interval whose
            // value is itself -1, which counts as not pending.
            val shouldSkip = tick != -1L

            if (isReady || shouldSkip) {
                if (isReady && !shouldSkip) {
                    // isLoading is set before the first suspension, so a call that arrives while
                    // the refresh is running skips the refresh and the bind.
                    if (!isLoading) {
                        isLoading = true
                        wasAdShown = PlaybackController.isStopRequested
                        // The refresh runs on the main thread, and the player service is bound
                        // only after it returns.
                        withContext(Dispatchers.Main) {
                            ActivityRefreshCoroutine().run()
                        }
                        PlayerControls.bindPlayerService(app.applicationContext)
                     }
                }

                // Read once into a local, so the null check and the calls below see the same
                // activity even if the companion field is replaced meanwhile.
                val act = mainActivity
                if (PlaybackController.isStopRequested && PlaybackController.isCurrentTrackPlayable()) {
                    // isLoading is checked again here. Once the block above has set it, this state
                    // refresh is skipped for as long as it stays set, including in the call that
                    // set it.
                    if (act != null && !act.isBottomSheetExpanded() && !isLoading) {
                        withContext(Dispatchers.Main) {
                            ActivityStateCoroutine().run()
                        }
                    }
                }
            }
        }

        /** The main activity, under the name some callers use. */
        val activity: MainActivity?
            get() = mainActivity
    }

    fun notifyFavoriteChanged(isFavorite: Boolean, trackKey: String?, timeStamp: Long) {
        // Does nothing when no main activity is registered or when it is finishing or destroyed.
        mainActivity?.let { c ->
            if (!(c.isDestroyed || c.isFinishing)) {
                val ctx = applicationContext
                if (!isFavorite) {
                    DialogHelper.postToastMessage(ctx, String.format(c.getString(
                        R.string.removed_from), c.getString(
                        R.string.favorites)))
                    // Launched in the activity's lifecycleScope, so the work is cancelled when the
                    // activity is destroyed.
                    c.lifecycleScope.launch(Dispatchers.IO) {
                        refreshEvent(c, timeStamp)
                    }
                } else {
                    DialogHelper.postToastMessage(ctx, String.format(c.getString(
                        R.string.added_to), c.getString(
                        R.string.favorites)))
                    c.lifecycleScope.launch(Dispatchers.IO) {
                        playTrackCoroutine(trackKey, c, timeStamp)
                    }
                }

                // Stored as a byte, 1 for favorite and 0 otherwise. It is written after the
                // launch, so the launched work may run before or after this write.
                PlaybackController.getCurrentTrack().favorite = if (isFavorite) 1.toByte() else 0.toByte()
                MainActivity.refreshFavoriteState(c)
            }
        }
    }

    /**
     * Sets up the billing connection, process lifecycle observation, stored options,
     * dialog theme, background work and analytics.
     */
    override fun onCreate() {
        super.onCreate()
        val purchasesListener = PurchaseVerifier.purchasesUpdatedListener
        val billingClient = BillingClient.newBuilder(this).setListener(purchasesListener)
            .enablePendingPurchases().build()
        PurchaseVerifier.billingClient = billingClient
        // Once connected, the subscriptions the user already owns go through the same check as a
        // finished purchase flow.
        val setupListener = object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    val params = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS).build()
                    billingClient.queryPurchasesAsync(params) { queryResult, purchases ->
                        purchasesListener.onPurchasesUpdated(queryResult, purchases)
                    }
                }
            }

            override fun onBillingServiceDisconnected() {}
        }
        billingClient.startConnection(setupListener)
        // Observes the lifecycle of the whole process rather than of any single activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(LifeCycleManager)

        // Restore stored options into the static fields of Options
        val filesDir = filesDir
        if (File(filesDir, "atplayer.properties").exists()) {
            val properties = Properties()
            val file = File(filesDir, "atplayer.properties")
            var stream: FileInputStream? = null
            try {
                if (file.exists()) {
                    stream = FileInputStream(file)
                    properties.load(stream)
                }
            } catch (e: IOException) {
                CrashReporter.report(e, false)
            } catch (e: IllegalArgumentException) {
                // Malformed content makes Properties.load throw here. The file is deleted so the
                // next start does not hit it again, and any keys read before the error are still
                // applied below.
                CrashReporter.report(e, false)
                file.delete()
            } finally {
                if (stream != null) {
                    try {
                        stream.close()
                    } catch (e: IOException) {
                        CrashReporter.report(e, false)
                    }
                }
            }
            // Stored even when loading failed and the set is empty or partial.
            OptionsPersister.properties = properties
            for (key in properties.keys) {
                val name = key.toString()
                // Keys with no matching entry in OptionsPersister.fields are ignored.
                val field = OptionsPersister.fields[name] as Field? ?: continue
                var value = OptionsPersister.properties[name].toString()
                try {
                    // These two field names are never written from the file.
                    if (listOf("INSTANCE", "\$stable").contains(field.name)) {
                        continue
                    }
                    val type = field.type
                    if (type == Boolean::class.javaPrimitiveType) {
                        // An empty value becomes false, and for the numeric types below it becomes
                        // 0. Any non-empty value other than "true", in any case, reads as false.
                        if (value.isEmpty()) {
                            value = "false"
                        }
                        // The fields are static, so reflection ignores the Options class passed as
                        // the receiver.
                        field.setBoolean(Options::class.java, value.toBoolean())
                        continue
                    }
                    if (type == Int::class.javaPrimitiveType) {
                        if (value.isEmpty()) {
                            value = "0"
                        }
                        field.setInt(Options::class.java, value.toInt())
                        continue
                    }
                    if (type == Float::class.javaPrimitiveType) {
                        if (value.isEmpty()) {
                            value = "0"
                        }
                        field.setFloat(Options::class.java, value.toFloat())
                        continue
                    }
                    if (type == Long::class.javaPrimitiveType) {
                        if (value.isEmpty()) {
                            value = "0"
                        }
                        field.setLong(Options::class.java, value.toLong())
                        continue
                    }
                    // Every other field type is assigned the raw string.
                    field.set(Options::class.java, value)
                } catch (e: IllegalAccessException) {
                    CrashReporter.report(e, false)
                } catch (e: IllegalArgumentException) {
                    CrashReporter.report(e, false)
                }
            }
            // A stored pip setting is switched off on devices where picture-in-picture is not
            // supported.
            if (Options.pip && !isPictureInPictureSupported()) {
                Options.pip = false
            }
        }
        // Runs after the options are restored, so the dialog theme follows the stored light
        // setting, or the default when no file exists.
        DialogHelper.DIALOG_THEME = if (Options.light) R.style.AlertDialogLight else R.style.AlertDialogDark
        CoroutineScope(Dispatchers.IO).launch { backgroundTaskCoroutine() }
        setTheme(R.style.AppThemeDarkMainActivity)
        analytics = FirebaseAnalytics.getInstance(this)
        // GlobalScope belongs to no component, so the poll loop is cancelled by nothing here and
        // lasts as long as the process.
        GlobalScope.launch(Dispatchers.IO) {
            pollLoopCoroutine(this, this@BaseApplication)
        }
    }

    /**
     * Clears Glide's in-memory caches when the system runs low on memory.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        val glide = Glide.get(this)
        glide.clearMemory()
    }

    /**
     * Lets Glide trim its memory caches to the given level.
     * level – The level of memory cleanup the caller is interested in.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        Glide.get(this).trimMemory(level)
    }
}
