package purchase.billing

/** Whether premium is on: a purchase was verified ([PurchaseVerifier.forceEnabled]). */
object Premium {

    fun isActive(): Boolean = PurchaseVerifier.forceEnabled
}
