/*
 * Handles AdMob interstitial load results for an owner chosen by type. Only type 0 is handled: the
 * owner is cast to AdManager, the ad is stored and onLoaded fires on success, and on failure the
 * state is cleared and trackFailure moves to the next network. Any other type makes both callbacks
 * do nothing.
 */
package app.ads

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class InterstitialLoadCallback(val owner: Any, val type: Int) : InterstitialAdLoadCallback() {

    override fun onAdFailedToLoad(adError: LoadAdError) {
        when (type) {
            0 -> {
                // Throws ClassCastException if a type 0 owner is not an AdManager.
                val ad = owner as AdManager
                ad.admobInterstitial = null
                ad.admobLoading = false
                AdManager.trackFailure(ad, "admob", "${adError.code}: ${adError.message}")
            }
        }
    }

    override fun onAdLoaded(ad: InterstitialAd) {
        when (type) {
            0 -> {
                val manager = owner as AdManager
                manager.admobInterstitial = ad
                manager.admobLoading = false
                ad.responseInfo.mediationAdapterClassName
                manager.checkMaxReady()
                manager.onLoaded?.invoke()
            }
        }
    }
}
