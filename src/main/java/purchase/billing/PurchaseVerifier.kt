/*
 * Checks Google Play purchases against the app's RSA key and loads subscription prices for the
 * premium tier. Purchase results arrive through purchasesUpdatedListener, which runs
 * verifyPurchases. Each verified, purchased, unacknowledged item is acknowledged through
 * billingClient, and success sets forceEnabled and posts a sticky TrackInfo.
 * fetchSubscriptionDetails fills the price, offer-token and saving fields, then calls
 * initAnalytics on the main thread. All state sits in shared mutable fields, so billingClient must
 * be set before acknowledging or fetching can do anything.
 */
package purchase.billing

import android.util.Base64
import app.actions2.AppConstants
import app.actions2.BuildFlags
import app.actions2.CrashReporter
import app.media.playlist.PlaylistEvent
import app.media.playlist.TrackInfo
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.queryProductDetails
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.Signature
import java.security.SignatureException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

object PurchaseVerifier {
    @JvmField
    val publicKeyLazy = lazy(PublicKeyProvider)

    @JvmField
    var yearlySavingPercent = 0L
    @JvmField
    var monthlyPrice = ""
    @JvmField
    var yearlyPrice = ""
    @JvmField
    var monthlyOfferToken = ""
    @JvmField
    var yearlyOfferToken = ""
    @JvmField
    var selectedProductDetails: ProductDetails? = null

    @JvmField
    var enabled = true
    @JvmField
    var forceEnabled = false
    @JvmField
    var initialized = false

    @JvmField
    var billingClient: BillingClient? = null
    /** Receives the end of a purchase flow; a verified purchase turns premium on. */
    @JvmField
    val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && verifyPurchases(purchases)) {
            forceEnabled = true
            EventBus.getDefault().postSticky(TrackInfo())
        }
    }

    @JvmStatic
    fun initAnalytics() {
        // Sets initialized before posting a sticky PlaylistEvent, so subscribers that register
        // later still receive it.
        initialized = true
        val analytics = PlaylistEvent()
        EventBus.getDefault().postSticky(analytics)
    }

    @JvmStatic
    fun canVerify(): Boolean {
        // Release builds always pass; debug builds pass only once forceEnabled is set, for example
        // by a verified purchase in the listener.
        if (!BuildFlags.debug) return true
        if (!forceEnabled) return false
        return true
    }

    @JvmStatic
    fun verifyPurchase(purchase: Purchase): Boolean {
        val key = publicKeyLazy.value
        val json = purchase.originalJson
        val signature = purchase.signature

        var verified = false
        // Invalid Base64 yields null, which skips the check and leaves the result false.
        val signatureBytes = try {
            Base64.decode(signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            // signature is not valid Base64
            null
        }
        if (signatureBytes != null) {
            try {
                val verifier = Signature.getInstance("SHA1withRSA")
                verifier.initVerify(key)
                // The signature covers the exact originalJson bytes in UTF-8, so any change to the
                // text fails verification.
                verifier.update(json.toByteArray(Charsets.UTF_8))
                if (verifier.verify(signatureBytes)) {
                    verified = true
                }
            } catch (e: NoSuchAlgorithmException) {
                // treated as not verified
            } catch (e: InvalidKeyException) {
                // treated as not verified
            } catch (e: SignatureException) {
                // treated as not verified
            }
        }

        if (verified) {
            // Only verified, purchased, not yet acknowledged items are acknowledged; the result
            // callback is ignored, and nothing happens while billingClient is null.
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
                val params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                billingClient?.acknowledgePurchase(params) { }
            }
        }
        return verified
    }

    @JvmStatic
    fun verifyPurchases(purchases: List<Purchase>?): Boolean {
        if (purchases != null) {
            try {
                var verified = false
                for (purchase in purchases) {
                    // verified changes only on PURCHASED items, and the first success returns
                    // true; items in other states are skipped.
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        verified = verifyPurchase(purchase)
                    }
                    if (verified) {
                        return true
                    }
                }
            } catch (e: Exception) {
                // Any exception, including a failed key load, goes to CrashReporter and the method
                // falls through to false.
                CrashReporter.report(e, false)
            }
        }
        return false
    }

    suspend fun fetchSubscriptionDetails() {
        val premiumTier = AppConstants.premiumTier

        val product = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(premiumTier)
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(listOf(product))

        // A null client or a null product list ends the call early, so initAnalytics is not run.
        val productDetailsResult = billingClient?.queryProductDetails(params.build()) ?: return
        val productDetailsList = productDetailsResult.productDetailsList ?: return

        productDetailsList.forEach { details ->
            var monthlyPriceValue: Long = 0
            // Reset for each product entry, so the last entry in the list decides
            // yearlySavingPercent.
            var yearlyPriceValue: Long = 0

            if (details.productId == AppConstants.premiumTier) {
                selectedProductDetails = details

                details.subscriptionOfferDetails?.forEach { offer ->
                    when (offer.basePlanId) {
                        // The plan matched by AppConstants.weeklyPeriod supplies the fields named
                        // monthly.
                        AppConstants.weeklyPeriod -> {
                            // Only the first pricing phase is read, and a zero-cost phase leaves
                            // the stored price unchanged.
                            if (offer.pricingPhases.pricingPhaseList[0].priceAmountMicros != 0L) {
                                monthlyPrice = offer.pricingPhases.pricingPhaseList[0].formattedPrice
                                monthlyPriceValue = offer.pricingPhases.pricingPhaseList[0].priceAmountMicros
                            }
                            if (monthlyOfferToken.isEmpty()) {
                                monthlyOfferToken = offer.offerToken
                            }
                        }
                        "yearly" -> {
                            if (offer.pricingPhases.pricingPhaseList[0].priceAmountMicros != 0L) {
                                yearlyPrice = offer.pricingPhases.pricingPhaseList[0].formattedPrice
                                yearlyPriceValue = offer.pricingPhases.pricingPhaseList[0].priceAmountMicros
                            }
                            if (yearlyOfferToken.isEmpty()) {
                                yearlyOfferToken = offer.offerToken
                            }
                        }
                    }
                }
            }

            // Example: monthly 2,000,000 micros and yearly 48,000,000 micros give (2,000,000 -
            // 1,000,000) * 100 / 2,000,000 = 50; integer division truncates.
            yearlySavingPercent = if (monthlyPriceValue > 0 && yearlyPriceValue > 0) {
                (monthlyPriceValue - yearlyPriceValue / 48) * 100 / monthlyPriceValue
            } else {
                0L
            }
        }

        // initAnalytics posts to the EventBus from the main thread after all fields are filled.
        withContext(Dispatchers.Main) {
            initAnalytics()
        }
    }
}
