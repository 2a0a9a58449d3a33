package atradio.app

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.actions2.PlaybackController
import app.playlist.Playlist
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.at.MainActivity
import com.at.PaywallActivity
import com.at.components.options.Options
import com.at.player.PlayerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import purchase.billing.Premium
import purchase.billing.PurchaseVerifier
import java.io.File

/**
 * The paywall, opened from the player's premium button, and the launch ad, shown over
 * the networks of the remote configuration in their order. Billing, ads and analytics are the
 * stand-ins of stubs/: billing answers unpaid, ads load at once, analytics events go to Logcat.
 */
@RunWith(RobolectricTestRunner::class)
class PaywallAndAdsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Main screen as the launcher opens it, with nothing in the player's list. */
    private fun startMain(): ActivityController<MainActivity> {
        Options.countryCode = "US"
        PlaybackController.playlist = Playlist()
        Options.playlistPosition = 0
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        return controller
    }

    /** Runs the main looper until [condition] holds, for at most ten seconds. */
    private fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting: $what", System.currentTimeMillis() < end)
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
        }
    }

    /** The screens started since the last call, as their intents. */
    private fun startedIntents(): List<Intent> =
        generateSequence { shadowOf(app).nextStartedActivity }.toList()

    /** Opens the paywall from the player's premium button and creates it. */
    private fun openPaywallFromPremiumButton(main: MainActivity): PaywallActivity {
        main.findViewById<View>(R.id.ma_premium).performClick()
        ShadowLooper.idleMainLooper()
        val intent = startedIntents().single { it.component?.className == PaywallActivity::class.java.name }
        assertEquals("button", intent.getStringExtra("source"))
        val paywall = Robolectric.buildActivity(PaywallActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        return paywall
    }

    private fun text(activity: PaywallActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun paywallShowsItsPlansAndAPurchaseLeavesPremiumOff() {
        File(app.filesDir, "firebase_remote_config.json").delete()
        val main = startMain().get()
        startedIntents()

        // Play serves no plan: subscribing says there was an error, and no flow starts.
        val empty = openPaywallFromPremiumButton(main)
        waitUntil("prices of no plan") { text(empty, R.id.ap_weekly_price).startsWith("/") }
        ShadowToast.reset()
        empty.findViewById<View>(R.id.ap_subscribe).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast())
        assertFalse(Premium.isActive())

        // The subscription with its weekly and yearly plans: the paywall shows their prices and the
        // yearly saving, and subscribing starts the purchase, which the stand-in ends unpaid.
        BillingClient.StandIn.productDetailsJson.add(PREMIUM)
        val paywall = openPaywallFromPremiumButton(main)
        waitUntil("prices of the plans") { text(paywall, R.id.ap_weekly_price).startsWith("US$") }
        assertEquals("US$4.99/${app.getString(R.string.week_small)} ${app.getString(R.string.after)}",
            text(paywall, R.id.ap_weekly_price))
        assertEquals("US$95.99/${app.getString(R.string.year_small)} ${app.getString(R.string.after)}",
            text(paywall, R.id.ap_yearly_price))
        assertEquals("${app.getString(R.string.save_c_discount)} 59%", text(paywall, R.id.ap_save))
        ShadowToast.reset()
        paywall.findViewById<View>(R.id.ap_subscribe).performClick()
        ShadowLooper.idleMainLooper()
        assertNull("the flow starts without an error", ShadowToast.getLatestToast())
        assertFalse(Premium.isActive())
        assertFalse(PurchaseVerifier.canVerify())
        assertFalse(paywall.isFinishing)

        // Even a purchase Play calls paid must pass the app's signature check; this one can't, so
        // premium stays off, the paywall stays, and the next tap starts a purchase again.
        BillingClient.StandIn.purchases.add(Purchase(
            """{"productId":"premium","purchaseToken":"token-1","purchaseState":1,"acknowledged":false}""",
            "c2lnbmVkIGJ5IG5vYm9keQ=="))
        BillingClient.StandIn.purchaseFlowResponseCode = BillingClient.BillingResponseCode.OK
        paywall.findViewById<View>(R.id.ap_upgrade_to_premium).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(Premium.isActive())
        assertFalse(PurchaseVerifier.canVerify())
        assertFalse(paywall.isFinishing)
        assertNull(ShadowToast.getLatestToast())
    }

    /** The analytics events logged so far, by name. */
    private fun events(): List<String> = ShadowLog.getLogsForTag("FirebaseAnalytics")
        .map { it.msg.removePrefix("Logging event: ").substringBefore(' ') }

    /** Starts the app with [adConfigs] as the remote configuration's ad lines, and closes it. */
    private fun launchWithAds(adConfigs: String): Pair<List<String>, List<Intent>> {
        File(app.filesDir, "firebase_remote_config.json")
            .writeText("""{"adConfigs": "$adConfigs", "adIntervalMs": "0"}""")
        ShadowLog.clear()
        startedIntents()
        val controller = startMain()
        waitUntil("an ad shows or the paywall opens") {
            events().any { it.contains("_impression_") } || shadowOf(app).peekNextStartedActivity() != null
        }
        waitUntil("the ad closes") { !controller.get().isLoading }
        val result = events() to startedIntents()
        controller.pause().stop().destroy()
        return result
    }

    /** The impressions logged by a start with [adConfigs], and the paywall it opened, if any. */
    private fun impressionsAndPaywall(adConfigs: String): Pair<List<String>, Intent?> {
        val (events, started) = launchWithAds(adConfigs)
        return events.filter { it.contains("_impression_") } to
            started.firstOrNull { it.component?.className == PaywallActivity::class.java.name }
    }

    @Test
    fun launchAdShowsTheFirstNetworkOfItsConfiguredOrder() {
        // App-open ad first, then the AdMob interstitial, then MAX.
        assertEquals(listOf("open_launch_impression_0") to null,
            impressionsAndPaywall("i,la,launch,oopen-unit,ainterstitial-unit,xmax-unit"))
        // MAX first.
        assertEquals(listOf("max_launch_impression_0") to null, impressionsAndPaywall("i,la,launch,xmax-unit,oopen-unit"))
        // A network with no unit id is passed over: the AdMob interstitial shows.
        assertEquals(listOf("admob_launch_impression_0") to null, impressionsAndPaywall("i,la,launch,x,ainterstitial-unit"))

        // No network gives an ad: the paywall opens instead.
        val (impressions, paywall) = impressionsAndPaywall("i,la,launch,x")
        assertEquals(emptyList<String>(), impressions)
        assertEquals("failed_launch_ad", paywall!!.getStringExtra("source"))
    }

    companion object {
        /** The "premium" subscription with a weekly and a yearly base plan, as Play serves it. */
        private val PREMIUM = """{"productId":"premium","type":"subs","title":"Premium","name":"Premium",
            "subscriptionOfferDetails":[
            {"basePlanId":"weekly","offerIdToken":"weekly-token","pricingPhases":[
              {"formattedPrice":"US$4.99","priceAmountMicros":4990000}]},
            {"basePlanId":"yearly","offerIdToken":"yearly-token","pricingPhases":[
              {"formattedPrice":"US$95.99","priceAmountMicros":95990000}]}]}"""
    }
}
