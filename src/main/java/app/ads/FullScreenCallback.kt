package app.ads

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.at.BaseApplication

/**
 * Events of an AdMob full-screen ad while it shows: [type] 0 is the interstitial, any other value
 * the app open ad. A shown ad can't be shown again, so it is dropped once it closes or fails.
 */
class FullScreenCallback(val owner: AdManager, val type: Int) : FullScreenContentCallback() {

    private val network: String
        get() = if (type == 0) "admob" else "open"

    private fun dropAd() {
        if (type == 0) owner.admobInterstitial = null else owner.appOpenAd = null
    }

    override fun onAdShowedFullScreenContent() {
        owner.checkMaxReady()
        BaseApplication.mainActivity?.isLoading = false
    }

    override fun onAdDismissedFullScreenContent() {
        dropAd()
        AdManager.onMaxHidden(owner)
    }

    override fun onAdClicked() {
        AdManager.trackClick(owner, network)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        dropAd()
        AdManager.showing = false
        BaseApplication.mainActivity?.isLoading = false
    }
}
