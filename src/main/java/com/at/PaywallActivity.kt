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
import com.android.billingclient.api.ProxyBillingActivity
import com.google.android.gms.internal.play_billing.zzaf
import com.google.android.gms.internal.play_billing.zzb
import app.media.playlist.TrackInfo
import app.alerts.LocaleAppCompatActivity
import app.alerts.DialogHelper
import app.util.ProductSessions
import app.audio.util.AppUtil
import app.actions2.Analytics
import app.actions2.AppConstants
import app.actions2.PaywallClickListener
import app.actions2.GestureTouchListener
import app.actions2.PaywallLoader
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

/**
 * Paywall screen. It shows a random header image, lets the user pick one of two plans, and starts
 * the Play billing flow for the chosen offer.
 */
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
        ProductSessions.clearCallbacks(handler)
    }

    /**
     * The activity finishes on key-down itself. Returning false leaves the event unconsumed, and
     * every other key also returns false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent) = when (keyCode) {
        KeyEvent.KEYCODE_BACK -> {
            finish()
            false
        }
        else -> false
    }

    /**
     * Paired with the call in onStop. Keep the two balanced so the event handler below is only
     * attached while the activity is started.
     */
    override fun onStart() {
        super.onStart()
        zh.e_2.b().i(this)
    }

    override fun onStop() {
        super.onStop()
        zh.e_2.b().l(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        e2.i_2.u(this).launch(wg.r0_2.c, block = PaywallLoader(this, null))
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations, so the layout
        // can draw under the system bars.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        setContentView(R.layout.activity_paywall)
        handler.postDelayed(androidx.activity.d_2(this, 29), 2000L)
        findViewById<View>(R.id.ap_subscribe).setOnClickListener(PaywallClickListener(this, 0))
        val icon = findViewById<ImageView>(R.id.ap_icon)
        icon.setOnClickListener(PaywallClickListener(this, 1))
        findViewById<View>(R.id.ap_upgrade_to_premium).setOnClickListener(PaywallClickListener(this, 2))
        findViewById<View>(R.id.pw_image).setOnClickListener(PaywallClickListener(this, 3))
        findViewById<TextView>(R.id.ap_unlimited_downloading).setText(R.string.advanced_features)
        val weeklySelector = findViewById<View>(R.id.ap_weekly_selector)
        // Each selector gets its own detector. Listener index 0 belongs to the weekly view and
        // index 1 to the yearly view.
        val weeklyDetector = GestureDetector(this, PaywallGestureListener(this, 0))
        weeklySelector.setOnTouchListener(GestureTouchListener(weeklyDetector, 0))
        val yearlySelector = findViewById<View>(R.id.ap_yearly_selector)
        val yearlyDetector = GestureDetector(this, PaywallGestureListener(this, 1))
        yearlySelector.setOnTouchListener(GestureTouchListener(yearlyDetector, 1))
        LocaleUtils.applyLocaleOverride(this)
        // Index 0 shows the bundled image, any other index a remote one
        imageIndex = Random.nextInt(15)
        val image: Any = if (imageIndex == 0) {
            R.drawable.paywall
        } else {
            // Example with no holiday active: index 7 gives the base URL followed by "7". When
            // currentHoliday() is not -1, a holiday segment is added before the index on about
            // half the loads.
            AppConfig.paywallImageBaseUrl.value +
                (if (HolidayUtils.currentHoliday() != -1 && Random.nextBoolean())
                    com.google.android.gms.internal.play_billing.a_2.p("s", HolidayUtils.currentHoliday(), "/")
                else "") + imageIndex
        }
        // The image loads are skipped once the activity is finishing or destroyed.
        if (!isDestroyed && !isFinishing) {
            val cacheStrategy = e9.p_2.a
            com.bumptech.glide.b_2.b(this).e(this).m(image)
                .h(R.drawable.paywall)
                .g(cacheStrategy)
                .f()
                .H(findViewById<View>(R.id.pw_image) as ImageView)

            com.bumptech.glide.b_2.b(this).e(this).l(AppConstants.paywallIcon)
                .g(cacheStrategy)
                .h(R.drawable.empty).f()
                .H(icon)
        }
    }

    // Ends the process once premium has been turned on
    @zh.k_2(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventPurchaseTurnedOnPremium(event: TrackInfo?) {
        zh.e_2.b().j(TrackInfo::class.java)
        // exitProcess(0) only runs if killProcess returns to this thread.
        Process.killProcess(Process.myPid())
        exitProcess(0)
    }

    fun startPurchase() {
        // When this check passes, the method returns here, so the screen event at its end is not
        // logged on this path.
        if (PurchaseVerifier.canVerify()) {
            DialogHelper.showMessage(this, R.string.ad_free_is_already_active, 0)
            return
        }
        // The selection is read once, so a gesture that fires during the flow does not change
        // which token is used.
        val weekly = weeklySelected
        PurchaseVerifier.selectedProductDetails?.let { details ->
            val offerToken = when {
                weekly -> PurchaseVerifier.yearlyOfferToken
                else -> PurchaseVerifier.monthlyOfferToken
            }
            // An empty token stops here with an error dialog, and billing is never called.
            if (offerToken.isEmpty()) {
                DialogHelper.showSubscriptionError()
                Analytics.logEvent("purchase_error_empty_token")
            } else {
                val paramsBuilder = zh.i_2(null)
                paramsBuilder.b = details
                if (details.a() != null) {
                    paramsBuilder.c = details.a().a
                }
                paramsBuilder.c = offerToken
                if (paramsBuilder.b == null) {
                    throw NullPointerException("ProductDetails is required for constructing ProductDetailsParams.")
                }
                val products = listOf(u6.d_2(paramsBuilder))
                val productParams = ArrayList(products)
                val hasProducts = !productParams.isEmpty()
                if (!hasProducts) {
                    throw IllegalArgumentException("Details of the products must be provided.")
                }
                val firstParams = productParams[0]
                // Every product after the first must have the same type as the first, unless
                // either is "play_pass_subs". With the single product built above, the loop only
                // checks that it is not null.
                for (i in 0 until productParams.size) {
                    val params = productParams[i]
                        ?: throw IllegalArgumentException("ProductDetailsParams cannot be null.")
                    if (i != 0) {
                        val product = params.a
                        if (product.d != firstParams.a.d && product.d != "play_pass_subs") {
                            throw IllegalArgumentException("All products should have same ProductType.")
                        }
                    }
                }
                val productPackage = firstParams.a.b.optString("packageName")
                for (params in productParams) {
                    if (firstParams.a.d != "play_pass_subs" && params.a.d != "play_pass_subs"
                        && productPackage != params.a.b.optString("packageName")
                    ) {
                        throw IllegalArgumentException("All products must have the same package name.")
                    }
                }
                val flowParams = u6.e_2()
                // This is true whenever the product has a package name. That alone makes the
                // capability condition in the billing branch true, which then requires client.n.
                flowParams.a = hasProducts && !productParams[0].a.b.optString("packageName").isEmpty()
                flowParams.b = null
                flowParams.c = null
                val hasOldPurchase = !(TextUtils.isEmpty(null) && TextUtils.isEmpty(null))
                val hasExternalTransactionId = !TextUtils.isEmpty(null)
                if (hasOldPurchase && hasExternalTransactionId) {
                    throw IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.")
                }
                val updateParams = androidx.activity.result.i_2()
                updateParams.c = null
                updateParams.a = 0
                updateParams.b = 0
                updateParams.d = null
                flowParams.d = updateParams
                flowParams.f = ArrayList()
                flowParams.g = false
                flowParams.e = zzaf.m(productParams)

                // Launches the Play billing flow for the selected offer
                val client = PurchaseVerifier.billingClient
                var result: u6.f_2? = null
                if (client != null) {
                    // The checks below run in order and the first failure wins. Each rejection
                    // records a numeric reason (9, 18, 19, 20, 21, 25, 4, 5, or 23/78/80) and sets
                    // result. Any non-success result leads to the error dialog after this block.
                    if (client.g != null && (client.g.c as u6.b0_2).a != null) {
                        if (!client.m()) {
                            val error = u6.x_2.j
                            client.i.D(com.bumptech.glide.d_2.C0(2, 2, error))
                            client.o(error)
                            result = error
                        } else {
                            val skuDetailsList = ArrayList<Any?>()
                            skuDetailsList.addAll(flowParams.f)
                            val productParamsList = flowParams.e
                            val skuIterator = skuDetailsList.iterator()
                            a5.e_2.y(if (skuIterator.hasNext()) skuIterator.next() else null)
                            val productIterator = productParamsList.iterator()
                            val firstProductParams =
                                (if (productIterator.hasNext()) productIterator.next() else null) as u6.d_2
                            val product = firstProductParams.a
                            val productId = product.c
                            val productType = product.d
                            // "subs" products need client.l, otherwise reason 9 is recorded.
                            if (productType == "subs" && !client.l) {
                                Log.isLoggable("BillingClient", Log.WARN)
                                val error = u6.x_2.l
                                client.i.D(com.bumptech.glide.d_2.C0(9, 2, error))
                                client.o(error)
                                result = error
                            } else if ((flowParams.b != null || flowParams.c != null || flowParams.d.d != null
                                    || flowParams.d.a != 0 || flowParams.d.b != 0 || flowParams.a || flowParams.g)
                                && !client.n
                            ) {
                                Log.isLoggable("BillingClient", Log.WARN)
                                val error = u6.x_2.f
                                client.i.D(com.bumptech.glide.d_2.C0(18, 2, error))
                                client.o(error)
                                result = error
                            } else if (skuDetailsList.size > 1 && !client.r) {
                                Log.isLoggable("BillingClient", Log.WARN)
                                val error = u6.x_2.m
                                client.i.D(com.bumptech.glide.d_2.C0(19, 2, error))
                                client.o(error)
                                result = error
                            } else if (productParamsList.isEmpty() || client.s) {
                                result = run flow@{
                                    val future: Future<*>?
                                    val failureCode: Int
                                    if (client.n) {
                                        val pendingPurchasesEnabled = client.o
                                        val alternativeBillingEnabled = client.v
                                        val bundle = Bundle()
                                        bundle.putString("playBillingLibraryVersion", client.e)
                                        val prorationParams = flowParams.d
                                        // b takes precedence over a. With both left at 0, as set
                                        // above, no "prorationMode" key is written.
                                        if (prorationParams.b != 0) {
                                            bundle.putInt("prorationMode", prorationParams.b)
                                        } else if (prorationParams.a != 0) {
                                            bundle.putInt("prorationMode", prorationParams.a)
                                        }
                                        if (!TextUtils.isEmpty(flowParams.b)) {
                                            bundle.putString("accountId", flowParams.b)
                                        }
                                        if (!TextUtils.isEmpty(flowParams.c)) {
                                            bundle.putString("obfuscatedProfileId", flowParams.c)
                                        }
                                        if (flowParams.g) {
                                            bundle.putBoolean("isOfferPersonalizedByDeveloper", true)
                                        }
                                        if (!TextUtils.isEmpty(null)) {
                                            val skusToReplace = Arrays.asList<String?>(null)
                                            bundle.putStringArrayList("skusToReplace", ArrayList(skusToReplace))
                                        }
                                        if (!TextUtils.isEmpty(flowParams.d.c as String?)) {
                                            bundle.putString("oldSkuPurchaseToken", flowParams.d.c as String?)
                                        }
                                        if (!TextUtils.isEmpty(null)) {
                                            bundle.putString("oldSkuPurchaseId", null)
                                        }
                                        if (!TextUtils.isEmpty(flowParams.d.d as String?)) {
                                            bundle.putString("originalExternalTransactionId", flowParams.d.d as String?)
                                        }
                                        if (!TextUtils.isEmpty(null)) {
                                            bundle.putString("paymentsPurchaseParams", null)
                                        }
                                        if (pendingPurchasesEnabled) {
                                            bundle.putBoolean("enablePendingPurchases", true)
                                        }
                                        if (alternativeBillingEnabled) {
                                            bundle.putBoolean("enableAlternativeBilling", true)
                                        }
                                        if (!skuDetailsList.isEmpty()) {
                                            val skuDetailsTokens = ArrayList<String>()
                                            ArrayList<String>()
                                            ArrayList<String>()
                                            ArrayList<String>()
                                            ArrayList<String>()
                                            val skuDetailsIterator = skuDetailsList.iterator()
                                            if (skuDetailsIterator.hasNext()) {
                                                a5.e_2.y(skuDetailsIterator.next())
                                                throw NullPointerException()
                                            }
                                            if (!skuDetailsTokens.isEmpty()) {
                                                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens)
                                            }
                                            if (skuDetailsList.size > 1) {
                                                val additionalSkus = ArrayList<String>(skuDetailsList.size - 1)
                                                val additionalSkuTypes = ArrayList<String>(skuDetailsList.size - 1)
                                                if (1 < skuDetailsList.size) {
                                                    a5.e_2.y(skuDetailsList[1])
                                                    throw NullPointerException()
                                                }
                                                bundle.putStringArrayList("additionalSkus", additionalSkus)
                                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes)
                                            }
                                        } else {
                                            // This branch needs at least one product. An empty
                                            // list would give a capacity of -1, and the ArrayList
                                            // constructor throws on that.
                                            val additionalSkus = ArrayList<String>(productParamsList.size - 1)
                                            val additionalSkuTypes = ArrayList<String>(productParamsList.size - 1)
                                            val skuDetailsTokens = ArrayList<String>()
                                            val offerIdTokens = ArrayList<String>()
                                            val serializedDocIds = ArrayList<String>()
                                            var i = 0
                                            // Each product adds one offer token. Only products
                                            // after the first go into additionalSkus, because the
                                            // first one's id and type are passed separately as
                                            // productId and productType. Example: with one
                                            // product, the token list has one entry and both
                                            // additionalSkus keys are omitted.
                                            while (i < productParamsList.size) {
                                                val params = productParamsList[i] as u6.d_2
                                                val paramsDetails = params.a
                                                if (!paramsDetails.f.isEmpty()) {
                                                    skuDetailsTokens.add(paramsDetails.f)
                                                }
                                                offerIdTokens.add(params.b)
                                                if (!TextUtils.isEmpty(paramsDetails.g)) {
                                                    serializedDocIds.add(paramsDetails.g)
                                                }
                                                if (i > 0) {
                                                    additionalSkus.add((productParamsList[i] as u6.d_2).a.c)
                                                    additionalSkuTypes.add((productParamsList[i] as u6.d_2).a.d)
                                                }
                                                i++
                                            }
                                            bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens)
                                            if (!skuDetailsTokens.isEmpty()) {
                                                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens)
                                            }
                                            if (!serializedDocIds.isEmpty()) {
                                                bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds)
                                            }
                                            if (!additionalSkus.isEmpty()) {
                                                bundle.putStringArrayList("additionalSkus", additionalSkus)
                                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes)
                                            }
                                        }
                                        // The branch above always writes the offer token list, so
                                        // this path requires client.p. Otherwise reason 21 is
                                        // recorded and no request is sent.
                                        if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.p) {
                                            val error = u6.x_2.n
                                            client.i.D(com.bumptech.glide.d_2.C0(21, 2, error))
                                            client.o(error)
                                            return@flow error
                                        }
                                        val hasPackageName: Boolean
                                        if (!TextUtils.isEmpty(firstProductParams.a.b.optString("packageName"))) {
                                            bundle.putString(
                                                "skuPackageName",
                                                firstProductParams.a.b.optString("packageName")
                                            )
                                            hasPackageName = true
                                        } else {
                                            hasPackageName = false
                                        }
                                        if (!TextUtils.isEmpty(null)) {
                                            bundle.putString("accountName", null)
                                        }
                                        // intent is this activity's launching intent, so
                                        // PROXY_PACKAGE is read from whatever started the paywall.
                                        val launchIntent = intent
                                        if (launchIntent == null) {
                                            Log.isLoggable("BillingClient", Log.WARN)
                                        } else if (!TextUtils.isEmpty(launchIntent.getStringExtra("PROXY_PACKAGE"))) {
                                            val proxyPackage = launchIntent.getStringExtra("PROXY_PACKAGE")
                                            bundle.putString("proxyPackage", proxyPackage)
                                            try {
                                                bundle.putString(
                                                    "proxyPackageVersion",
                                                    client.h.packageManager.getPackageInfo(proxyPackage!!, 0).versionName
                                                )
                                            } catch (e: PackageManager.NameNotFoundException) {
                                                bundle.putString("proxyPackageVersion", "package not found")
                                            }
                                        }
                                        // The first matching rule wins. Example: with client.s set
                                        // and one product, 17 is used even if q and o are also
                                        // set.
                                        val apiVersion = if (client.s && !productParamsList.isEmpty()) 17
                                        else if (client.q && hasPackageName) 15
                                        else if (client.o) 9
                                        else 6
                                        // failureCode is the reason recorded when the call returns
                                        // no response bundle: 78 on this path and 80 on the other.
                                        future = client.r(
                                            u6.u_2(client, apiVersion, productId, productType, flowParams, bundle),
                                            5000L, null, client.f
                                        )
                                        failureCode = 78
                                    } else {
                                        future = client.r(u6.v_2(client, productId, productType, 0), 5000L, null, client.f)
                                        failureCode = 80
                                    }
                                    try {
                                        if (future == null) {
                                            val error = u6.x_2.j
                                            client.i.D(com.bumptech.glide.d_2.C0(25, 2, error))
                                            client.o(error)
                                            error
                                        } else {
                                            // This waits up to 5000 ms on the calling thread for
                                            // the response.
                                            val response = future.get(5000L, TimeUnit.MILLISECONDS) as Bundle?
                                            val responseCode = zzb.a(response, "BillingClient")
                                            val debugMessage = zzb.c(response, "BillingClient")
                                            if (responseCode == 0) {
                                                // On response code 0, the returned BUY_INTENT is
                                                // handed to ProxyBillingActivity, which starts the
                                                // purchase UI.
                                                val buyIntent = Intent(this, ProxyBillingActivity::class.java)
                                                buyIntent.putExtra(
                                                    "BUY_INTENT",
                                                    response?.getParcelable<PendingIntent>("BUY_INTENT")
                                                )
                                                startActivity(buyIntent)
                                                u6.x_2.i
                                            } else {
                                                Log.isLoggable("BillingClient", Log.WARN)
                                                val error = u6.x_2.a(responseCode, debugMessage)
                                                client.i.D(
                                                    com.bumptech.glide.d_2.C0(
                                                        if (response != null) 23 else failureCode, 2, error
                                                    )
                                                )
                                                client.o(error)
                                                error
                                            }
                                        }
                                    } catch (e: TimeoutException) {
                                        Log.isLoggable("BillingClient", Log.WARN)
                                        val error = u6.x_2.k
                                        client.i.D(com.bumptech.glide.d_2.C0(4, 2, error))
                                        client.o(error)
                                        error
                                    } catch (e: CancellationException) {
                                        Log.isLoggable("BillingClient", Log.WARN)
                                        val error = u6.x_2.k
                                        client.i.D(com.bumptech.glide.d_2.C0(4, 2, error))
                                        client.o(error)
                                        error
                                    } catch (e: Exception) {
                                        Log.isLoggable("BillingClient", Log.WARN)
                                        val error = u6.x_2.j
                                        client.i.D(com.bumptech.glide.d_2.C0(5, 2, error))
                                        client.o(error)
                                        error
                                    }
                                }
                            } else {
                                Log.isLoggable("BillingClient", Log.WARN)
                                val error = u6.x_2.o
                                client.i.D(com.bumptech.glide.d_2.C0(20, 2, error))
                                client.o(error)
                                result = error
                            }
                        }
                    } else {
                        // This is the only rejection that records a reason without also calling
                        // client.o.
                        val error = u6.x_2.q
                        // Unlike the other rejections, result is set here without client.o being
                        // called, so only the dialog and analytics event report it.
                        client.i.D(com.bumptech.glide.d_2.C0(12, 2, error))
                        result = error
                    }
                }
                // A null result, which happens when there is no billing client, also shows the
                // error dialog.
                if (result == null || result.b != 0) {
                    DialogHelper.showSubscriptionError()
                    Analytics.logEvent("purchase_error_billing_flow")
                }
            }
        } ?: run {
            DialogHelper.showSubscriptionError()
            Analytics.logEvent("purchase_error_empty_details")
        }
        // Logged after success and after each handled error. It is not logged after the
        // already-active return or after any of the exceptions thrown above.
        Analytics.logEvent("paywall_click_image_$imageIndex")
    }

    /**
     * The two selectors always get opposite backgrounds, driven only by weeklySelected.
     */
    fun updateSelectorStyles() {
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
