/*
 * Handles the two buttons of the chat-limit prompt. Action 0 dismisses it and starts loading a
 * rewarded interstitial for the unlock-app ad unit; any other action dismisses it and opens the
 * paywall with the chat_limit_reached source.
 */
package app.dialogs

import android.app.Activity
import android.view.View
import app.ads.AdUnitIds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import app.common.AppUtils
import app.chat.RewardedAdLoadCallback

class LimitPromptClickListener(@JvmField val dialog: LimitReachedDialogFragment, @JvmField val action: Int) : View.OnClickListener {

    override fun onClick(view: View?) {

        when (action) {
            0 -> {
                dialog.dismiss()
                // This is the activity the fragment was constructed with. A fragment made with no
                // arguments has none, so the click only dismisses; a destroyed or finishing
                // activity is skipped as well.
                val activity = dialog.activity
                if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                    RewardedInterstitialAd.load(
                        activity,
                        AdUnitIds.REWARDED_INTERSTITIAL_ID_UNLOCK_APP.value as String,
                        AdRequest.Builder().build(),
                        RewardedAdLoadCallback(activity)
                    )
                }
            }
            else -> {
                dialog.dismiss()
                val activity: Activity? = dialog.activity
                if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                    AppUtils.openPaywall(activity, "chat_limit_reached", true, true)
                }
            }
        }
    }
}
