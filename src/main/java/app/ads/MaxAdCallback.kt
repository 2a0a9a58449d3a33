/*
 * Passes AppLovin MAX listener events to one AdManager. A load fires onLoaded, a display clears
 * the activity's loading flag and hiding goes through onMaxHidden. Clicks and load failures go to
 * the companion's trackClick and trackFailure.
 */
package app.ads

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.at.BaseApplication

class MaxAdCallback(val owner: AdManager) : MaxAdListener {
    override fun onAdLoaded(ad: MaxAd) {
        val manager = owner
        manager.checkMaxReady()
        manager.onLoaded?.invoke()
    }

    override fun onAdDisplayed(ad: MaxAd) {
        owner.checkMaxReady()
        BaseApplication.mainActivity?.isLoading = false
    }

    override fun onAdHidden(ad: MaxAd) {
        AdManager.onMaxHidden(owner)
    }

    override fun onAdClicked(ad: MaxAd) {
        AdManager.trackClick(owner, "max")
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        // trackFailure advances the order, so a failed MAX load moves to the next network.
        AdManager.trackFailure(owner, "max", "${error.toString()}: ${error.message}")
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
    }
}
