/*
 * Handles the AdMob app-open load result for one AdManager. On success it stores the ad, clears
 * appOpenLoading and fires onLoaded. On failure it clears both fields and calls trackFailure,
 * which advances to the next network.
 */
package app.ads

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

class AppOpenLoadCallback(val owner: AdManager) : AppOpenAd.AppOpenAdLoadCallback() {
    override fun onAdFailedToLoad(adError: LoadAdError) {
        val manager = owner
        manager.appOpenAd = null
        manager.appOpenLoading = false
        // The error is logged as "code: message".
        AdManager.trackFailure(manager, "open", "${adError.code}: ${adError.message}")
    }

    override fun onAdLoaded(ad: AppOpenAd) {
        val manager = owner
        manager.appOpenAd = ad
        manager.appOpenLoading = false
        manager.checkMaxReady()
        manager.onLoaded?.invoke()
    }
}
