package app.ads

/**
 * Ad unit ids of the app, hidden values read on first use.
 */
object AdUnitIds {

    /** Rewarded interstitial that the chat's limit prompt offers for more credits. */
    val REWARDED_INTERSTITIAL_ID_UNLOCK_APP: Lazy<Any?> = lazy(ValueSupplier.VARIANT_1)
}
