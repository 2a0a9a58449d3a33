/*
 * Shows a subscription paywall screen that picks a random promotional image, wires click and
 * gesture listeners to its views, and starts a Google Play Billing purchase flow. onCreate loads
 * prices in the background, loads the image and icon with Glide, and schedules a restyle of the
 * two plan selectors. The weeklySelected flag decides both the offer token in startPurchase and
 * the selector borders in updateSelectorStyles. imageIndex ties the image that was shown to the
 * analytics event logged for each purchase attempt. Between onStart and onStop the activity
 * listens on EventBus for a sticky TrackInfo event, which ends the whole process.
 */
package com.at

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.text.TextUtils
import android.util.Log
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import atradio.app.R
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import kotlinx.coroutines.Dispatchers
import app.media.playlist.TrackInfo
import app.alerts.LocaleAppCompatActivity
import app.alerts.DialogHelper
import app.util.ResultUtils
import app.audio.util.AppUtil
import app.actions2.Analytics
import app.actions2.AppConstants
import app.actions2.PaywallClickListener
import app.actions2.GestureTouchListener
import app.actions2.loadPaywallPrices
import app.actions2.PaywallGestureListener
import purchase.billing.PurchaseVerifier
import app.media3.HolidayUtils
import app.media3.LocaleUtils
import app.media3.AppConfig
import java.util.ArrayList
import java.util.Arrays
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.random.Random
import kotlin.system.exitProcess
import org.greenrobot.eventbus.ThreadMode
import kotlinx.coroutines.launch

class PaywallActivity : LocaleAppCompatActivity() {

    @JvmField
    val handler = Handler(Looper.getMainLooper())

    @JvmField
    var weeklySelected: Boolean = true

    @JvmField
    var imageIndex = 0

    override fun onBackPressed() {
        super.onBackPressed()
        AppUtil.resumeMainFromPip(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        ResultUtils.clearCallbacks(handler)
    }

    /**
     * Every key returns false without calling super.onKeyDown, and BACK also finishes the activity
     * directly.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent) = when (keyCode) {
        KeyEvent.KEYCODE_BACK -> {
            finish()
            false
        }
        else -> false
    }

    override fun onStart() {
        super.onStart()
        // Registering here delivers an earlier sticky TrackInfo at once on the main thread, and
        // unregistering in onStop stops deliveries while the screen is hidden.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on the IO dispatcher inside lifecycleScope, so the coroutine is cancelled when the
        // activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) { loadPaywallPrices(this@PaywallActivity) }
        // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen bounds, for example
        // under the system bars.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        setContentView(R.layout.activity_paywall)
        // Runs 2000 ms after creation and uses weeklySelected as it stands at that moment.
        handler.postDelayed({ updateSelectorStyles() }, 2000L)
        // The integer given to each listener tells the four clickable views apart: 0 is the
        // subscribe button, 1 the icon, 2 the upgrade label and 3 the image.
        findViewById<View>(R.id.ap_subscribe).setOnClickListener(PaywallClickListener(this, 0))
        val icon = findViewById<ImageView>(R.id.ap_icon)
        icon.setOnClickListener(PaywallClickListener(this, 1))
        findViewById<View>(R.id.ap_upgrade_to_premium).setOnClickListener(PaywallClickListener(this, 2))
        findViewById<View>(R.id.pw_image).setOnClickListener(PaywallClickListener(this, 3))
        findViewById<TextView>(R.id.ap_unlimited_downloading).setText(R.string.advanced_features)
        val weeklySelector = findViewById<View>(R.id.ap_weekly_selector)
        // Each selector gets its own GestureDetector, with 0 marking the weekly selector and 1 the
        // yearly one.
        val weeklyDetector = GestureDetector(this, PaywallGestureListener(this, 0))
        weeklySelector.setOnTouchListener(GestureTouchListener(weeklyDetector, 0))
        val yearlySelector = findViewById<View>(R.id.ap_yearly_selector)
        val yearlyDetector = GestureDetector(this, PaywallGestureListener(this, 1))
        yearlySelector.setOnTouchListener(GestureTouchListener(yearlyDetector, 1))
        LocaleUtils.applyLocaleOverride(this)
        // Index 0 shows the bundled image, any other index a remote one
        imageIndex = Random.nextInt(15)
        // nextInt(15) gives 0 to 14, so the bundled drawable is picked about once in 15. A remote
        // URL is the configured base, then an optional holiday folder, then the index: with
        // holiday 3, a true coin flip and index 7 it ends in "s3/7", otherwise in "7".
        val image: Any = if (imageIndex == 0) {
            R.drawable.paywall
        } else {
            AppConfig.paywallImageBaseUrl.value +
                (if (HolidayUtils.currentHoliday() != -1 && Random.nextBoolean())
                    "s" + HolidayUtils.currentHoliday() + "/"
                else "") + imageIndex
        }
        // Glide rejects a load for a destroyed activity, so both loads are skipped once the
        // activity is finishing or destroyed.
        if (!isDestroyed && !isFinishing) {
            // ALL caches both the source and the transformed image on disk, so a repeated index
            // can avoid a fresh download.
            val cacheStrategy = DiskCacheStrategy.ALL
            Glide.with(this).load(image)
                .placeholder(R.drawable.paywall)
                .diskCacheStrategy(cacheStrategy)
                .dontAnimate()
                .into(findViewById<View>(R.id.pw_image) as ImageView)

            Glide.with(this).load(AppConstants.paywallIcon)
                .diskCacheStrategy(cacheStrategy)
                .placeholder(R.drawable.empty).dontAnimate()
                .into(icon)
        }
    }

    // Ends the process once premium has been turned on
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventPurchaseTurnedOnPremium(event: TrackInfo?) {
        // Clearing the sticky event first keeps it from being delivered again to a subscriber that
        // registers later.
        EventBus.getDefault().removeStickyEvent(TrackInfo::class.java)
        Process.killProcess(Process.myPid())
        exitProcess(0)
    }

    fun startPurchase() {
        // When canVerify is true, the user gets a message and the method returns before any
        // analytics event is logged.
        if (PurchaseVerifier.canVerify()) {
            DialogHelper.showMessage(this, R.string.ad_free_is_already_active, 0)
            return
        }
        val weekly = weeklySelected
        // A null selectedProductDetails falls through to the run block below, which shows an error
        // and logs purchase_error_empty_details.
        PurchaseVerifier.selectedProductDetails?.let { details ->
            val offerToken = when {
                weekly -> PurchaseVerifier.yearlyOfferToken
                else -> PurchaseVerifier.monthlyOfferToken
            }
            // An empty token skips the billing flow and reports an error instead.
            if (offerToken.isEmpty()) {
                DialogHelper.showSubscriptionError()
                Analytics.logEvent("purchase_error_empty_token")
            } else {
                val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(details)
                    .setOfferToken(offerToken)
                    .build()
                val flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(listOf(productParams))
                    .build()
                // Launches the Play billing flow for the selected offer
                val result = PurchaseVerifier.billingClient?.launchBillingFlow(this, flowParams)
                // A null billingClient gives a null result and is reported the same way as a
                // non-OK response code.
                if (result == null || result.responseCode != BillingClient.BillingResponseCode.OK) {
                    DialogHelper.showSubscriptionError()
                    Analytics.logEvent("purchase_error_billing_flow")
                }
            }
        } ?: run {
            DialogHelper.showSubscriptionError()
            Analytics.logEvent("purchase_error_empty_details")
        }
        // Logged for every attempt that passed the canVerify check, whatever the outcome above;
        // with imageIndex 7 the event is paywall_click_image_7.
        Analytics.logEvent("paywall_click_image_$imageIndex")
    }

    fun updateSelectorStyles() {
        // The two selectors always get opposite drawables, so only one of them shows the selected
        // border at a time.
        findViewById<View>(R.id.ap_weekly_selector)
            .setBackgroundResource(when {
                weeklySelected -> R.drawable.border_unselected_layout
                else -> R.drawable.border_selected_layout
            })
        findViewById<View>(R.id.ap_yearly_selector)
            .setBackgroundResource(when {
                weeklySelected -> R.drawable.border_selected_layout
                else -> R.drawable.border_unselected_layout
            })
    }

    companion object {
        @JvmField
        val defaultFlag: Int = 0
    }
}
