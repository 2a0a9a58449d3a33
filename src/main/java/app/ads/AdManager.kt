/*
 * Loads and shows full-screen ads from AdMob interstitial, AdMob app open and AppLovin MAX, in an
 * order parsed from a configuration row. The constructor picks the row whose second entry is "la"
 * and fills adOrder and the unit ids. Each loadNext call advances orderIndex by one and may start
 * a load for that network. The load callbacks either store the ad and fire onLoaded, or call
 * trackFailure, which runs loadNext again. showIfReady shows the first held ad in adOrder, gated
 * by canShowAd, which uses the companion's shared lastShownTime and showing state.
 */
package app.ads

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.Looper
import app.actions2.Analytics
import app.actions2.CrashReporter
import app.actions2.PlaybackController
import app.core.AppContext
import app.media3.MediaUtils
import app.player.OverlayDismissTask
import app.settings.OptionsPersister
import com.applovin.mediation.ads.MaxInterstitialAd
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import purchase.billing.PurchaseVerifier
import java.util.Collections
import java.util.Locale
import java.util.Random
import java.util.UUID

/**
 * onLoaded runs when any network's ad loads, onFailed runs when a MAX ad is hidden, and onFinished
 * runs when adOrder is used up, after which it is cleared.
 */
class AdManager(
    val onLoaded: (() -> Unit)?,
    val onFailed: (() -> Unit)?,
    var onFinished: (() -> Unit)?,
) {

    /**
     * Used only as the last part of analytics event names.
     */
    var slot: Int = 0

    // AppLovin MAX
    var maxInterstitial: MaxInterstitialAd? = null
    var maxUnitId: String? = null
    /**
     * Blocks a second MAX load from starting while one is pending.
     */
    var maxLoading = false

    // AdMob interstitial
    var admobInterstitial: InterstitialAd? = null
    /**
     * Set before an AdMob interstitial request starts and cleared by InterstitialLoadCallback on
     * success or failure.
     */
    var admobLoading = false
    var admobUnitId: String? = null

    // AdMob app open
    var appOpenAd: AppOpenAd? = null
    /**
     * Set before an app-open request starts and cleared by AppOpenLoadCallback on success or
     * failure.
     */
    var appOpenLoading = false
    var appOpenUnitId: String? = null

    /**
     * Stays null when the config gives ".", and then event names contain the text "null", as with
     * any Kotlin string template.
     */
    var placementName: String? = null

    /**
     * Holds the one-letter network codes "a", "o" and "x" in the order they are tried.
     */
    var adOrder: ArrayList<String> = ArrayList()
    /**
     * Starts at -1 so that the first loadNext moves it to 0.
     */
    var orderIndex: Int = -1

    init {
        // Uses the configuration whose second entry is "la"
        val config = TrackInfo.adConfigs.firstOrNull { it[1] == "la" }
        // With no matching row adOrder stays empty, so the first loadNext goes straight to
        // onFinished.
        if (config != null) parseOrder(config)
    }

    companion object {
        /**
         * Shared by every AdManager instance, and volatile so that writes from ad callbacks on
         * other threads are seen.
         */
        @Volatile var showing: Boolean = false

        /**
         * Starts at 0, so the first interval check passes.
         */
        var lastShownTime: Long = 0

        /**
         * Runs after a MAX ad is dismissed. It reports through onFailed and clears both the shared
         * showing flag and the activity's loading flag.
         */
        fun onMaxHidden(ad: AdManager) {
            ad.checkMaxReady()
            ad.onFailed?.invoke()
            showing = false
            val activity = BaseApplication.mainActivity
            activity?.isLoading = false
            if (activity == null || activity.isDestroyed || activity.isFinishing) return
        }

        fun trackClick(ad: AdManager, network: String) {
            ad.checkMaxReady()
            // For example, network "max", placement "home" and slot 2 give "max_home_click_2".
            val eventName = "${network}_${ad.placementName}_click_${ad.slot}"
            val context = AppContext.context
            val uniqueId = if (context != null) {
                // Throws IllegalStateException on the main thread whenever a context exists, so
                // callers must be off the main thread.
                check(Looper.myLooper() != Looper.getMainLooper()) { "Cannot run on the main thread" }
                if (MediaUtils.uniqueId.isEmpty()) {
                    // The lock on MediaUtils stops two threads from both creating and saving a new
                    // id.
                    val id = synchronized(MediaUtils) {
                        check(Looper.myLooper() != Looper.getMainLooper()) { "Cannot run on the main thread" }
                        // A random UUID is created and saved only when none is stored, so the id
                        // stays the same across runs.
                        if (Options.id.isBlank()) {
                            Options.id = UUID.randomUUID().toString()
                            OptionsPersister.saveProperties(context)
                        }
                        Options.id
                    }
                    val model = Build.MODEL
                    val sdkInt = Build.VERSION.SDK_INT
                    if (MediaUtils.country == null) {
                        // The country name is always in English, for example "Germany", whatever
                        // the UI language.
                        MediaUtils.country = context.resources.configuration.locale.getDisplayCountry(Locale("en"))
                    }
                    val country = MediaUtils.country
                    // Cached, so the id, model, SDK and country string is built once per process.
                    MediaUtils.uniqueId = "$id:$model:$sdkInt:$country"
                }
                MediaUtils.uniqueId
            } else {
                ""
            }
            Analytics.logEvent(eventName, arrayOf(arrayOf("unique_id", uniqueId)))
        }

        fun trackFailure(ad: AdManager, network: String, errorCode: String) {
            ad.checkMaxReady()
            // The order advances before logging, so a failed load moves to the next entry in
            // adOrder. After the last entry fails, onFinished fires.
            ad.loadNext()
            Analytics.logEvent(
                "${network}_${ad.placementName}_failure_${ad.slot}",
                arrayOf(
                    arrayOf("error_code", errorCode),
                    arrayOf("phone_model", Build.MODEL),
                    arrayOf("api", "${Build.VERSION.SDK_INT}")
                )
            )
            BaseApplication.mainActivity?.isLoading = false
        }

        /**
         * Has side effects when it passes: it stamps lastShownTime, stops or refreshes playing
         * video, forces portrait and marks the activity as loading. For example, with an interval
         * of 30000 ms and a last show 20000 ms ago, 20000 > 30000 is false, so the overlay dismiss
         * runs and the result is false. The test is strict, so elapsed equal to the interval also
         * fails.
         */
        fun canShowAd(): Boolean {
            val elapsed = System.currentTimeMillis() - lastShownTime
            val interval = TrackInfo.adIntervalMs
            var canShow = elapsed > interval
            val current = BaseApplication.mainActivity
            // A missing or dying activity blocks the show whatever the elapsed time.
            if (current == null || current.isDestroyed || current.isFinishing) {
                canShow = false
            }
            var result = false
            if (canShow) {
                // The time is stamped at once, so a later call within the interval fails.
                lastShownTime = System.currentTimeMillis()
                BaseApplication.mainActivity?.let { activity ->
                    if (PlaybackController.getCurrentTrackOrEmpty().isPlaying()
                        && PlaybackController.getCurrentTrackOrEmpty().isVideo()
                    ) {
                        // With picture-in-picture on, a playing video is only refreshed; otherwise
                        // it is stopped.
                        if (Options.pip) {
                            PlaybackController.refreshPlayerState()
                        } else {
                            PlaybackController.stopPlayback(true)
                        }
                    }
                    MainActivity.requestPortraitOrientation(activity)
                    activity.isLoading = true
                    // Becomes true only when mainActivity is still non-null here.
                    result = canShow
                }
            } else {
                BaseApplication.mainActivity?.let { activity ->
                    if (!activity.isDestroyed && !activity.isFinishing && activity.rootLayout != null) {
                        activity.runOnUiThread(OverlayDismissTask(false, 1))
                    }
                }
                val intervalSeconds = interval / 1000
                val elapsedSeconds = elapsed / 1000
                result = canShow
            }
            // The loading flag follows the result, so a failed check also clears it.
            BaseApplication.mainActivity?.let { activity ->
                activity.isLoading = result
            }
            return result
        }

        /**
         * Returns false only when there is active network info and the activity is not marked as
         * loading; in every other case, including a missing context, it returns true. Each
         * loadNext branch stops when this returns true.
         */
        fun isNetworkAvailable(): Boolean {
            val connectivityManager = AppContext.context
                ?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val networkInfo = connectivityManager?.activeNetworkInfo
            return if (networkInfo != null && !(BaseApplication.mainActivity?.isLoading == true)) false else true
        }
    }

    /**
     * tokens[2] is the placement name and each later token is a letter code followed by a unit id.
     * For example, [.., "la", "home", "aID1", "xID2", "_r2"] gives placementName "home",
     * admobUnitId "ID1", maxUnitId "ID2" and adOrder ["a","x"], possibly swapped. The array needs
     * at least three entries. A repeated letter overwrites the unit id and adds a second order
     * entry.
     */
    fun parseOrder(tokens: Array<String>) {
        val name = tokens[2]
        if (name != ".") placementName = name

        var hasShuffle = false
        val order2 = ArrayList<String>()
        for (i in 3 until tokens.size) {
            val token = tokens[i]
            if (token.isBlank()) continue
            val value = token.substring(1)
            when {
                token == "_r2" -> { hasShuffle = true }
                token.startsWith("a") -> { admobUnitId = value; order2.add("a") }
                token.startsWith("o") -> { appOpenUnitId = value; order2.add("o") }
                token.startsWith("x") -> { maxUnitId = value; order2.add("x") }
                // Tokens starting with "v", or with any letter not listed, add nothing to the
                // order.
                token.startsWith("v") -> { }
            }
        }
        if (hasShuffle) {
            // Only the first two entries can swap, each with a 50% chance; later entries keep
            // their places.
            val shouldSwap = Random().nextBoolean()
            if (shouldSwap && order2.size > 1) Collections.swap(order2, 0, 1)
        }
        // Replacing the order does not reset orderIndex.
        adOrder = order2
    }

    fun checkMaxReady() {
        maxInterstitial?.isReady
    }

    fun validateOrderAt(idx: Int) {
        when (adOrder.getOrNull(idx)) {
            "a" -> {}
            "o" -> {}
            "x" -> {}
        }
    }

    /**
     * A MAX ad counts only when isReady is true, and an AdMob ad counts whenever its object is
     * held.
     */
    fun hasLoadedAd(): Boolean =
        (maxInterstitial?.isReady == true) || appOpenAd != null || admobInterstitial != null

    /**
     * Each call advances orderIndex once. A branch returns without moving on if an ad is already
     * held, the activity is gone, isNetworkAvailable returns true or a load is pending; the index
     * still counts as used. Moving on to the next network happens through the failure callbacks or
     * the MAX fallthrough below.
     */
    fun loadNext() {
        orderIndex++
        if (orderIndex >= adOrder.size) {
            // Clearing onFinished after it runs means it fires at most once unless it is assigned
            // again.
            onFinished?.invoke()
            onFinished = null
            showing = false
            return
        }
        validateOrderAt(orderIndex)
        when (adOrder[orderIndex]) {
            "a" -> {
                if (admobInterstitial != null) return
                val activity = BaseApplication.mainActivity
                if (activity == null || activity.isDestroyed || activity.isFinishing) return
                if (isNetworkAvailable()) return
                if (admobLoading) return
                admobLoading = true
                if (admobInterstitial == null) {
                    // The interstitial loads with the activity as context, while app open uses
                    // AppContext.context. A missing unit id becomes "".
                    val context = BaseApplication.mainActivity as Context
                    val unitId = admobUnitId ?: ""
                    // Makes sure the shared holder exists before the request is built
                    TimeHolder.instance.value
                    val req = AdRequest.Builder().build()
                    InterstitialAd.load(
                        context,
                        unitId,
                        req,
                        InterstitialLoadCallback(this, 0)
                    )
                } else {
                    loadNext()
                }
            }

            "o" -> {
                if (appOpenAd != null) return
                val activity = BaseApplication.mainActivity
                if (activity == null || activity.isDestroyed || activity.isFinishing) return
                if (isNetworkAvailable()) return
                if (appOpenLoading) return
                appOpenLoading = true
                if (appOpenAd == null) {
                    val context = AppContext.context ?: return
                    val unitId = appOpenUnitId ?: ""
                    // Makes sure the shared holder exists before the request is built
                    TimeHolder.instance.value
                    val req = AdRequest.Builder().build()
                    AppOpenAd.load(context, unitId, req, 1, AppOpenLoadCallback(this))
                } else {
                    loadNext()
                }
            }

            "x" -> {
                if (maxInterstitial?.isReady == true) return
                val activity = BaseApplication.mainActivity
                if (activity == null || activity.isDestroyed || activity.isFinishing) return
                if (isNetworkAvailable()) return
                if (maxInterstitial == null) {
                    // A MAX load is tried only with a non-empty unit id; otherwise control reaches
                    // the final line and moves on.
                    if ((maxUnitId?.length ?: 0) > 0) {
                        if (maxLoading) return
                        maxLoading = true
                        if (maxInterstitial == null) {
                            BaseApplication.mainActivity?.let { current ->
                                if (!current.isDestroyed && !current.isFinishing) {
                                    try {
                                        maxInterstitial = MaxInterstitialAd(maxUnitId, current)
                                        maxInterstitial?.setListener(MaxAdCallback(this))
                                        maxInterstitial?.loadAd()
                                    } catch (ex: Exception) {
                                        // A constructor failure is reported as non-fatal and
                                        // leaves maxInterstitial null.
                                        CrashReporter.report(ex, false)
                                    }
                                }
                            }
                        }
                        // When no MAX object was made, the next network is tried at once instead
                        // of waiting for a callback that will not come.
                        if (maxInterstitial == null || !maxLoading) loadNext()
                        return
                    }
                }
                if (maxInterstitial == null || !maxLoading) loadNext()
            }
        }
    }

    /**
     * Returns false when PurchaseVerifier.canVerify() is true, the activity is not alive, the
     * player is hidden or no ad is shown. Otherwise it shows the first held ad in adOrder and
     * returns true.
     */
    fun showIfReady(): Boolean {
        if (PurchaseVerifier.canVerify()) return false
        val activity = BaseApplication.mainActivity
        if (!MediaUtils.isContextAlive(activity) || !MediaUtils.isPlayerVisible()) return false
        val fromAd = if (activity != null) PlaybackController.isStopRequested else false
        validateOrderAt(orderIndex)
        // Walks the whole order from the start, whatever orderIndex is.
        adOrder.forEach { network ->
            when (network) {
                "a" -> {
                    // canShowAd is checked last, so its side effects happen only for a network
                    // that already holds an ad.
                    if (!MediaUtils.isPlayerVisible() || admobInterstitial == null
                        || !MediaUtils.isContextAlive(BaseApplication.mainActivity)
                        || !canShowAd()
                    ) return@forEach
                    admobInterstitial?.fullScreenContentCallback =
                        FullScreenCallback(this, 0)
                    BaseApplication.mainActivity?.let { admobInterstitial?.show(it) }
                    val triggeredBy = ""
                    val params: Array<Array<String>> =
                        if (!triggeredBy.isBlank()) arrayOf(arrayOf("triggered_by", triggeredBy)) else emptyArray()
                    Analytics.logEvent("admob_${placementName}_impression_$slot", params)
                }

                "o" -> {
                    if (!MediaUtils.isPlayerVisible() || appOpenAd == null
                        || !MediaUtils.isContextAlive(BaseApplication.mainActivity)
                        || !canShowAd()
                    ) return@forEach
                    appOpenAd?.fullScreenContentCallback =
                        FullScreenCallback(this, 1)
                    BaseApplication.mainActivity?.let { appOpenAd?.show(it) }
                    val triggeredBy = ""
                    val params: Array<Array<String>> =
                        if (!triggeredBy.isBlank()) arrayOf(arrayOf("triggered_by", triggeredBy)) else emptyArray()
                    Analytics.logEvent("open_${placementName}_impression_$slot", params)
                }

                "x" -> {
                    if (!MediaUtils.isPlayerVisible() || maxInterstitial?.isReady != true
                        || !MediaUtils.isContextAlive(BaseApplication.mainActivity)
                        || !canShowAd()
                    ) return@forEach
                    maxInterstitial?.showAd()
                    val triggeredBy = ""
                    val params: Array<Array<String>> =
                        if (!triggeredBy.isBlank()) arrayOf(arrayOf("triggered_by", triggeredBy)) else emptyArray()
                    Analytics.logEvent("max_${placementName}_impression_$slot", params)
                }

                else -> return@forEach
            }

            // showing is set only while it is false, and it takes the isStopRequested value read
            // on entry.
            if (!showing) {
                showing = fromAd
            }
            return true
        }
        return false
    }
}
