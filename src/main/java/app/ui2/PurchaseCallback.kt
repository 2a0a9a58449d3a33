/*
 * Checks the reported purchases, stores the verdict in PurchaseVerifier.forceEnabled and
 * initialises analytics. It then opens the paywall from "launch" on failure, or dismisses the
 * overlay on the UI thread on success.
 */
package app.ui2

import android.content.Context
import app.common.AppUtils
import app.audio.util.BillingResult
import billing.PurchaseResultListener
import com.at.BaseApplication
import app.player.OverlayDismissTask
import com.android.billingclient.api.Purchase
import purchase.billing.PurchaseVerifier

class PurchaseCallback(val context: Context) : PurchaseResultListener {

    override fun onPurchaseResult(billingResult: BillingResult, purchaseList: List<Any>) {
        // Any list elements that are not Purchase objects are dropped before verification.
        val result = PurchaseVerifier.verifyPurchases(purchaseList.filterIsInstance<Purchase>())
        PurchaseVerifier.forceEnabled = result
        PurchaseVerifier.initAnalytics()

        if (!PurchaseVerifier.forceEnabled) {
            AppUtils.openPaywall(context, "launch", false, false)
        } else {
            BaseApplication.mainActivity?.apply {
                // The dismiss task is posted only while the main activity is alive and has a root
                // layout.
                if (!isDestroyed && !isFinishing && rootLayout != null) {
                    runOnUiThread(OverlayDismissTask(false, 1))
                }
            }
        }
    }
}
