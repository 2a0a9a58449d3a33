/*
 * Fetches subscription details, then fills the weekly, yearly and savings labels of the paywall.
 * Each price label reads "price/unit suffix", built from resource strings.
 */
package app.actions2

import android.view.View
import android.widget.TextView
import purchase.billing.PurchaseVerifier
import atradio.app.R
import com.at.PaywallActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

suspend fun loadPaywallPrices(activity: PaywallActivity) {
    PurchaseVerifier.fetchSubscriptionDetails()
    // Views may only be changed on the main thread, so the labels are set after switching to
    // Dispatchers.Main. This happens once the fetch has returned.
    withContext(Dispatchers.Main) {
        (activity.findViewById<View>(R.id.ap_weekly_price) as TextView).setText(
            String.format(
                "%s/%s %s",
                PurchaseVerifier.monthlyPrice,
                activity.getString(R.string.week_small),
                activity.getString(R.string.after)
            )
        )
        (activity.findViewById<View>(R.id.ap_yearly_price) as TextView).setText(
            String.format(
                "%s/%s %s",
                PurchaseVerifier.yearlyPrice,
                activity.getString(R.string.year_small),
                activity.getString(R.string.after)
            )
        )
        (activity.findViewById<View>(R.id.ap_save) as TextView).setText(
            String.format(
                Locale.getDefault(),
                "%s %d%%",
                activity.getString(R.string.save_c_discount),
                PurchaseVerifier.yearlySavingPercent
            )
        )
    }
}
