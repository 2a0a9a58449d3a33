/*
 * Supplies values for a settings picker. Type 0 returns the four size labels in the order small,
 * medium, large, fit width. Any other type shows a toast for the pending request code, logs the
 * smart floating cancel event, refreshes the settings views and returns Unit.
 */
package app.actions2

import app.actions2.Analytics.logEvent
import app.alerts.DialogHelper
import atradio.app.R
import com.at.SettingsActivity

class SettingsOptionsSupplier(
    private val activity: SettingsActivity,
    private val type: Int
) : () -> Any? {
  override fun invoke(): Any? {
    when (type) {
      0 -> {
        val options = ArrayList<String>()
        options.add(activity.getString(R.string.small))
        options.add(activity.getString(R.string.medium))
        options.add(activity.getString(R.string.large))
        options.add(activity.getString(R.string.fit_width))
        return options
      }
    }
    DialogHelper.postToastRes(activity, activity.pendingRequestCode, 1)
    logEvent("settings_smart_floating_cancel", emptyArray())
    activity.refreshSettingViews()
    return Unit
  }
}
