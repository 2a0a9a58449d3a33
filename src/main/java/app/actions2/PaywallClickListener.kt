/*
 * Handles paywall button clicks: kinds 0 to 3 all start the purchase flow on the PaywallActivity,
 * and any other kind closes the activity.
 */
package app.actions2

import android.view.View
import com.at.PaywallActivity

class PaywallClickListener(val a: PaywallActivity, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                a.startPurchase()
            }
            1 -> {
                a.startPurchase()
            }
            2 -> {
                a.startPurchase()
            }
            3 -> {
                a.startPurchase()
            }
            else -> {
                a.finish()
            }
        }
    }
}
