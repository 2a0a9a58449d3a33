/*
 * Handles both buttons of ImportConsentDialog, chosen by the action code given at construction.
 * Action 0 dismisses the dialog and then refreshes account info if an account name is stored, or
 * otherwise starts account picking. Any other value dismisses the dialog and opens a URL-or-ID
 * input dialog whose result goes to OpenUrlAction.
 */
package app.dialog.playlist

import android.view.View
import app.alerts.DialogHelper
import atradio.app.R
import com.at.MainActivity

class DialogClickListener(
    val owner: ImportConsentDialog,
    val activity: MainActivity?,
    val action: Int
): View.OnClickListener {

    override fun onClick(v : View?) {
        when (action){
            0-> {
                owner.dismiss()
                if (activity != null) {
                    val acc = activity.selectedAccountName
                    // A null or blank name counts as no account, which leads to
                    // pickGoogleAccount(false).
                    if (acc != null && !acc.isBlank()) {
                        activity.updateAccountInfo()
                    } else {
                        activity.pickGoogleAccount(false)
                    }
                }
            }else->{
            owner.dismiss()
            activity?.also { a ->
                if (!a.isDestroyed && !a.isFinishing) {
                    DialogHelper.showInputDialogWithDefaults(
                        a,
                        R.string.enter_url_or_id,
                        R.string.ok,
                        OpenUrlAction.instance,
                        1,
                        "",
                        4,
                        255
                    )
                }
            }
            }
        }
    }
}
