/*
 * Shares a URL as plain text through a chooser limited to installed apps whose package name
 * contains "aesoftware". It lists every activity that handles ACTION_SEND of text/plain and builds
 * an explicit intent carrying the URL for each matching one, then starts a chooser. If such
 * activities exist but none match, it shows a confirm dialog asking the user to install an
 * external app instead. With a null context, or when no activity can send text, nothing happens.
 */
package app.media3

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import app.alerts.DialogHelper
import app.player.DialogActionListener
import atradio.app.R
import java.util.Locale

class ShareChooserTask(
    private val context: Context?,
    private val url: String?
) {
    suspend fun share() {
        val context = context ?: return
        val intentArrayList = ArrayList<Intent>()
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
        }
        val packageManager = context.packageManager
        @Suppress("DEPRECATION")
        val resolveInfos = packageManager.queryIntentActivities(intent, 0)
        if (resolveInfos.isNotEmpty()) {
            for (resolveInfo in resolveInfos) {
                val packageName = resolveInfo.activityInfo.packageName
                val lowerCase = packageName.lowercase(Locale.getDefault())
                // The package name is lowercased first so the match ignores case.
                if (lowerCase.contains("aesoftware")) {
                    val intent2 = Intent()
                    intent2.component = ComponentName(packageName, resolveInfo.activityInfo.name)
                    intent2.action = Intent.ACTION_SEND
                    intent2.type = "text/plain"
                    intent2.putExtra(Intent.EXTRA_TEXT, url)
                    intent2.setPackage(packageName)
                    intentArrayList.add(intent2)
                }
            }
            if (intentArrayList.isNotEmpty()) {
                // The chooser takes one target intent. The first match is removed to serve as that
                // target and the rest go in as initial intents, so each match appears once.
                val createChooser = Intent.createChooser(intentArrayList.removeAt(0), "Choose app to share")
                createChooser.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS,
                    intentArrayList.toTypedArray<Parcelable>()
                )
                // The new-task flag lets startActivity work when the context is not an activity.
                createChooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(createChooser)
            } else {
                DialogHelper.showConfirmDialog(
                    context,
                    R.string.ask_to_install_external_tv_cast_app,
                    DialogActionListener(context, 3),
                    null,
                    R.string.download,
                    R.string.cancel,
                    false
                )
            }
        }
    }
}
