/*
 * Carries out the action picked by the actionId given at construction; the pressed button position
 * is ignored. Id 0 revokes the stored access token on an IO coroutine in the activity's lifecycle
 * scope. Id 1 opens the store page for the WebView package. Any other id collapses the bottom
 * sheet and opens the write-settings screen.
 */
package app.actions2

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.media3.MediaUtils
import app.util.AppHelpers
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DialogButtonListener internal constructor(
    private val activity: MainActivity,
    private val actionId: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, position: Int) {
        when (actionId) {
            // revoke the YouTube access token
            0 -> {
                AppHelpers.getLifecycleScope(activity).launch(Dispatchers.IO) {
                    RevokeTokenCoroutine(activity)
                }
            }

            // open the WebView page in the store
            1 -> {
                MediaUtils.openPlayStore(activity, "com.google.android.webview")
            }

            // ask for the permission to modify system settings
            else -> {
                activity.collapseBottomSheet()
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                // The package: URI limits the settings screen to this app's own permission toggle
                // rather than the list of all apps.
                intent.data = Uri.parse("package:" + activity.getPackageName())
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            }
        }
    }
}
