/*
 * Handles a click on one of several app dialogs, where the id fixed at construction, not the
 * pressed button, picks the action. Cases 1 and 2 change stored options and save them
 * asynchronously; case 1 then opens a feedback input dialog whose text is sent by e-mail, while
 * case 0 and every other id open store pages.
 */
package app.player

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import app.alerts.DialogHelper
import app.media3.YoutubeConfig
import app.media3.MediaUtils
import app.settings.OptionsPersister
import atradio.app.R
import com.at.components.options.Options

internal class DialogActionListener(val context: Context, val id: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (id) {
            0 -> {
                // Opens the store listing of the system WebView package.
                MediaUtils.openPlayStore(context, "com.google.android.webview")
            }
            1 -> {
                // Once the user chooses to give feedback, the rate prompt is switched off and
                // saved before the input dialog appears.
                Options.noRatePrompt = true
                OptionsPersister.saveAsync(context)
                DialogHelper.showInputDialog(
                    context,
                    R.string.talk_to_us,
                    R.string.send_feedback,
                    { text: String ->
                        // The feedback goes out as an e-mail through the app the user picks.
                        val mail = Intent(Intent.ACTION_SEND).setType("message/rfc822")
                            .putExtra(Intent.EXTRA_EMAIL, arrayOf(YoutubeConfig.submitRecipientEmail.value))
                            .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.application_title) + ": " + context.getString(R.string.talk_to_us))
                            .putExtra(Intent.EXTRA_TEXT, text)
                        context.startActivity(Intent.createChooser(mail, context.getString(R.string.send_feedback)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                )
            }
            2 -> {
                Options.executionCount = 0
                // Zeroes the counter and quadruples its factor, so a factor of 1 becomes 4 and
                // then 16 the next time this choice is made.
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
