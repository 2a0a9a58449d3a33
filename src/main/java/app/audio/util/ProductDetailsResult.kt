/*
 * Pairs a billing result with the product details list, which may be null.
 */
package app.audio.util

import app.audio.util.BillingResult

data class ProductDetailsResult(
    val billingResult: BillingResult,

    val productDetailsList: List<Any?>?,

)
