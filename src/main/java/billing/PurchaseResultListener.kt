package billing

import app.audio.util.BillingResult

/**
 * Receives the answer of a purchases query: its billing result and the purchases found, as
 * billing client Purchase objects.
 */
interface PurchaseResultListener {
    fun onPurchaseResult(billingResult: BillingResult, purchaseList: List<Any>)
}
