package app.player

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.platform.n1_2
import app.alerts.DialogHelper
import app.media3.MediaUtils
import app.settings.OptionsPersister
import atradio.app.R
import com.at.components.options.Options

internal class DialogActionListener(val context: Context, val id: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The action depends only on id; the pressed button is ignored.
        when (id) {
            0 -> {
                MediaUtils.openPlayStore(context, "com.google.android.webview")
            }
            1 -> {
                // The rating prompt is suppressed for good and saved before the feedback dialog
                // opens.
                Options.noRatePrompt = true
                OptionsPersister.saveAsync(context)
                DialogHelper.showInputDialogWithDefaults(
                    context,
                    R.string.talk_to_us,
                    R.string.send_feedback,
                    n1_2(context, 11)
                )
            }
            2 -> {
                Options.executionCount = 0
                // The count restarts and the factor grows fourfold, e.g. 1, 4, 16.
                Options.executionCountFactor *= 4
                OptionsPersister.saveAsync(context)
            }
            else -> {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.example.videoplayer")
                    ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
    }

}
