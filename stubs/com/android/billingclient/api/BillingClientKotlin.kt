// Stand-in for Play Billing KTX (com.android.billingclient:billing-ktx): suspending product query.
package com.android.billingclient.api

import kotlinx.coroutines.CompletableDeferred

/** The result of [queryProductDetails]: the billing result and the details found, if any. */
data class ProductDetailsResult(
    val billingResult: BillingResult,
    val productDetailsList: List<ProductDetails>?,
)

suspend fun BillingClient.queryProductDetails(params: QueryProductDetailsParams): ProductDetailsResult {
    val deferred = CompletableDeferred<ProductDetailsResult>()
    queryProductDetailsAsync(params) { billingResult, productDetailsList ->
        deferred.complete(ProductDetailsResult(billingResult, productDetailsList))
    }
    return deferred.await()
}
