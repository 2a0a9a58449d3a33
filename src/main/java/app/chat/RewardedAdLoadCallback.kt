/*
 * Shows a rewarded interstitial ad over the chat activity as soon as it loads. The TaggedCallback
 * built from the activity and 8 is the listener told when the user earns the reward.
 */
package app.chat

import app.callbacks.TaggedCallback
import com.at.ui.chat.ChatActivity
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

class RewardedAdLoadCallback(
    val activity: ChatActivity
) : RewardedInterstitialAdLoadCallback() {

    override fun onAdFailedToLoad(adError: LoadAdError) {
        adError.toString()
    }

    override fun onAdLoaded(ad: RewardedInterstitialAd) {
        ad.show(activity, TaggedCallback(activity, 8))
    }
}
