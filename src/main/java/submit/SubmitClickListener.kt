package submit

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import app.alerts.DialogHelper
import app.media3.MediaExtensions
import app.media3.YoutubeConfig
import atradio.app.R
import com.at.BaseApplication
import com.at.ui.submit.SubmitActivity
import java.io.File
import java.util.Locale

/**
 * clickAction selects the behaviour. Any value not listed, negative ones included, falls to the
 * links dialog.
 */
class SubmitClickListener(
    val activity: SubmitActivity,
    val clickAction: Int
) : View.OnClickListener {
    /**
     * SubmitDialogCallback codes are numbered separately from clickAction, e.g. 7 passes 4, 9
     * passes 5, and the default passes 0.
     */
    override fun onClick(view: View?) {
        when (clickAction) {
            // Any MIME type can be picked here. The audio check happens only at submit, on the
            // lowercased file path.
            0 -> {
                // Create an Intent to select a file of any type using the file manager
                val intent = Intent()
                    .setType("*/*") // Specify that any file type can be selected
                    .setAction(Intent.ACTION_GET_CONTENT) // Set the action to get content from the file manager

                // Create a chooser dialog to prompt the user to select a file
                val chooser = Intent.createChooser(intent, activity.getString(R.string.select_file))

                // Launch the file picker using the activity's ActivityResultLauncher
                activity.pickerLauncher.launch(chooser)
            }

            // The labels value is never checked at submit and goes into the email body as entered.
            1 -> {
                // Show a dialog for the user to enter the label the track is under
                DialogHelper.showInputDialog(
                    context = activity,
                    title = R.string.track_under_labels,
                    actionText = R.string.ok,
                    callback = SubmitDialogCallback(activity, 1),
                    lines = 2,
                    existing = activity.labels,
                    min = 0,
                    max = 1000
                )
            }

            2 -> {
                // Show a dialog for the user to enter the BPM
                DialogHelper.showInputDialog(
                    context = activity,
                    title = R.string.bpm_description,
                    actionText = R.string.ok,
                    callback = SubmitDialogCallback(activity, 2),
                    lines = 1,
                    existing = activity.bpm,
                    min = 0,
                    max = 80
                )
            }

            // Lyrics are copied verbatim into the email body.
            3 -> {
                // Show a dialog for the user to enter the lyrics
                DialogHelper.showInputDialog(
                    context = activity,
                    title = R.string.lyrics,
                    actionText = R.string.ok,
                    callback = SubmitDialogCallback(activity, 3),
                    lines = 10,
                    existing = activity.lyrics,
                    min = 0,
                    max = 8000
                )
            }

            // This is the same terms URL quoted in the email body's acceptance line.
            4 -> {
                DialogHelper.showWebPage(activity, YoutubeConfig.artistUploadTermsUrl.value, true)
            }

            6 -> {
                val link = YoutubeConfig.submitPageUrl.value
                DialogHelper.showWebPage(activity, link, true)
            }

            // Case order does not matter here; when matches by value, so 6 may precede 5.
            5 -> DialogHelper.showSecondaryPage(activity)

            // Uses callback code 4, not 7.
            7 -> {
                // Show a dialog for the user to enter questions or comments
                DialogHelper.showInputDialog(
                    context = activity,
                    title = R.string.questions_comments,  // Set the title of the dialog
                    actionText = R.string.ok,  // Set the text for the confirmation button (e.g., "OK")
                    callback = SubmitDialogCallback(
                        activity,  // Pass the activity as the context
                        4  // Indicate the action is related to questions or comments input
                    ),
                    lines = 4,  // Allow up to 4 lines of text input
                    existing = activity.questionsComments,  // Pre-fill with any existing input
                    min = 0,  // Set the minimum character length for input
                    max = 500  // Set the maximum character length for input
                )
            }

            8 -> {
                // Submit returns early on a dying activity, validates unless enabled is set, then
                // sends by email. Sending needs fileUri; when it is null nothing happens and no
                // message is shown.
                if (activity.isDestroyed || activity.isFinishing) {
                    // Nothing to do if the activity is already destroyed or finishing
                    return
                }

                // Unless validation is bypassed, perform the validation checks
                if (!activity.enabled) {
                    // Show toast message if no file was selected
                    if (activity.filePath.isBlank()) {
                        // Checks run in order and stop at the first failure, so each click shows
                        // at most one toast.
                        DialogHelper.showToastInTopActivity(R.string.please_choose_your_file)
                        return
                    }

                    val fileSize = File(activity.filePath).length()
                    // Integer division rounds down, so only 26 MiB or more is rejected. For
                    // example, 27,000,000 / 1,048,576 = 25, which passes. A missing file has
                    // length 0 and passes too.
                    val sizeMb = (fileSize / (1024 * 1024)).toString()
                    // Check if file size exceeds 25MB
                    if (sizeMb.toInt() > 25) {
                        DialogHelper.showToastInTopActivity(R.string.submit_validation_file_size_exceeds_limit)
                        return
                    }

                    // Lowercasing the path makes the extension check case-insensitive.
                    val contains = MediaExtensions.isAudioFile(
                        activity.filePath.lowercase(Locale.getDefault())
                    )

                    // Check if the file is in a supported audio format
                    if (!contains) {
                        DialogHelper.showToastInTopActivity(R.string.submit_validation_file_not_audio_format)
                        return
                    }

                    // Check if the first name field is empty
                    if (activity.firstName.isBlank()) {
                        DialogHelper.showToastInTopActivity(R.string.submit_validation_enter_first_name)
                        return
                    }

                    // Check if the last name field is empty
                    if (activity.lastName.isBlank()) {
                        DialogHelper.showToastInTopActivity(R.string.submit_validation_enter_last_name)
                        return
                    }

                    // Check if the recording title field is empty
                    if (activity.recordingTitle.isBlank()) {
                        DialogHelper.showToastInTopActivity(R.string.submit_validation_enter_recording_title)
                        return
                    }

                    // Check if the description field is empty
                    if (activity.description.isBlank()) {
                        DialogHelper.showToastInTopActivity(R.string.submit_validation_enter_description)
                        return
                    }

                    // Check if the genre field is empty
                    if (activity.genre.isBlank()) {
                        DialogHelper.showToastInTopActivity(R.string.submit_validation_enter_genre)
                        return
                    }

                    // Validate the recording link
                    if (activity.link.isBlank() || activity.link.length < 11) {
                        // Blank or short links stop here, before the format check below.
                        DialogHelper.showToastInTopActivity(R.string.submit_validation_recording_links)
                        return
                    }

                    // Check if the link contains a valid URL format and is from a supported platform
                    if (!activity.link.contains("/", ignoreCase = false) || (!activity.link.contains(
                            "youtube", ignoreCase = false
                        ) && !activity.link.contains(
                            "soundcloud", ignoreCase = false
                        ) && !activity.link.contains(
                            "spotify", ignoreCase = false
                        ) && !activity.link.contains(
                            "instagram", ignoreCase = false
                        ))
                    ) {
                        DialogHelper.showToastInTopActivity(R.string.submit_validation_recording_links)
                        return
                    }

                    // Ensure the terms and conditions checkbox is checked
                    if (!activity.findViewById<CheckBox>(R.id.sm_agree_to_terms_checkbox).isChecked) {
                        DialogHelper.showToastInTopActivity(R.string.submit_validation_agree_to_terms)
                        return
                    }

                    // Ensure the "have rights to submit" checkbox is checked
                    if (!activity.findViewById<CheckBox>(R.id.sm_have_rights_to_submit_checkbox).isChecked) {
                        DialogHelper.showToastInTopActivity(R.string.submit_validation_have_rights)
                        return
                    }

                    // Ensure that either the "post to YouTube" or "downloadable" checkbox is checked
                    if (!activity.findViewById<CheckBox>(R.id.sm_agree_to_post_on_youtube_atplayer_channel_checkbox).isChecked &&
                        !activity.findViewById<CheckBox>(R.id.sm_agree_to_downloadable_checkbox).isChecked
                    ) {
                        // At least one of the two distribution options must be chosen.
                        DialogHelper.showToastInTopActivity(R.string.submit_validation_check_either_youtube_or_downloadable)
                        return
                    }
                }

                // Send the selected file to email for processing
                activity.fileUri?.let {
                    // Create the subject line of the email
                    val subjectLine = "Submit Request"
                    // Collect user input and other necessary data for the email body
                    val firstName = activity.firstName // User's first name
                    // Artist name, sub-genre, mood, labels, BPM, lyrics and comments are not
                    // validated and may be empty in the body.
                    val lastName = activity.lastName // User's last name
                    val artistName =
                        activity.artistName // User's artist name (if different from their legal name)
                    val recordingTitle = activity.recordingTitle // Title of the recording
                    val genre = activity.genre // Song genre
                    val description = activity.description // Song description
                    val link = activity.link // Recording link
                    val postOnYoutubeChannelAtPlayer =
                        activity.findViewById<CheckBox>(R.id.sm_agree_to_post_on_youtube_atplayer_channel_checkbox).isChecked // Checkbox for posting on YouTube
                    val isDownloadable =
                        activity.findViewById<CheckBox>(R.id.sm_agree_to_downloadable_checkbox).isChecked // Checkbox for making recording downloadable
                    val questionsComments =
                        activity.questionsComments // User's questions or comments
                    val isMastered =
                        activity.findViewById<CheckBox>(R.id.sm_mastered_checkbox).isChecked // Checkbox indicating if the track is mastered
                    val isExplicit =
                        activity.findViewById<CheckBox>(R.id.sm_explicit_checkbox).isChecked // Checkbox indicating if the track contains explicit content
                    val containsSamples =
                        activity.findViewById<CheckBox>(R.id.sm_original_checkbox).isChecked // Checkbox indicating if the track contains samples
                    val labels = activity.labels // Information about labels associated with the track
                    val lyrics = activity.lyrics // Lyrics of the track
                    val subGenre = activity.subGenre // Sub-genre of the track
                    val mood = activity.mood // Mood of the track
                    val bpm = activity.bpm // Beats per minute of the track
                    val isGenredDownloadableYes =
                        if (isDownloadable) "YES" else "NO" // Flag for downloadable status
                    // Inverted: Cover is YES when sm_original_checkbox is unchecked.
                    val isCoverTrueYes =
                        if (!containsSamples) "YES" else "NO" // Flag for cover status
                    val isExplicitYes = if (isExplicit) "YES" else "NO" // Flag for explicit content
                    val isMasteredYes =
                        if (isMastered) "YES" else "NO" // Flag for mastered status
                    val isPostOnYoutubeYes =
                        if (postOnYoutubeChannelAtPlayer) "YES" else "NO" // Flag for YouTube posting
                    // Holds the same terms URL that case 4 opens.
                    val configSubmitPrivateKey1 = YoutubeConfig.artistUploadTermsUrl.value

                    // Create the body of the email using the user input
                    var subject =
                        "\nPlease add my music in the attached file to the application Melodora.\n\n* First name: $firstName\n* Last name: $lastName\n* Artist name, if different than your legal name: $artistName\n* Recording title: $recordingTitle\n* Song genre: $genre\n" +
                                "* Sub-genre: $subGenre\n* Mood: $mood\n* Song description: $description\n* Song links: $link\n* Cover: $isCoverTrueYes\n* Explicit content: $isExplicitYes\n* Is your track mastered: $isMasteredYes\n* Is your track under label: $labels" +
                                "\n\n* Post my recording on Melodora YouTube channel: $isPostOnYoutubeYes" +
                                "\n* Make my recording downloadable in the Melodora app and its social profiles: $isGenredDownloadableYes" +
                                "  \n\n* I acknowledge that I have read, and do hereby accept Artist Upload\n" +
                                "Terms of Use (${configSubmitPrivateKey1}), Privacy Policy\n" +
                                "(${YoutubeConfig.websiteBaseUrl()}/privacy-policy.html), Terms of Use\n" +
                                "(${YoutubeConfig.websiteBaseUrl()}/terms-of-use.html): YES" +
                                "\n\n* I hereby affirm and warrant that I am the sole copyright " +
                                "owner or have obtained the necessary rights, licenses, and " +
                                "permissions needed to submit, distribute, and share this " +
                                "recording through Melodora. I further attest that this " +
                                "submission does not infringe upon the copyrights, trademarks, " +
                                "rights of privacy, publicity, or any other intellectual " +
                                "property or other rights of any person or entity: YES" +
                                "\n\nAdditional recording details:" +
                                "\n* BPM: $bpm" +
                                "\n* Lyrics:\n$lyrics" +
                                "\n\nQuestions or comments: \n$questionsComments"

                    // trimIndent drops the leading blank line and the appended whitespace-only
                    // last line. Most body lines start at column 0, so no indentation is stripped
                    // from user-entered lyrics or comments.
                    subject = (subject + "\n    ").trimIndent()
                    // Grant permission for the Gmail app to read the file
                    activity.grantUriPermission(
                        "com.google.android.gm", it, Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )

                    // Get the MIME type of the file
                    val mimeType = activity.contentResolver.getType(it) ?: "*/*"

                    // Create an Intent to send the email
                    val emailIntent = Intent()
                    // grantUriPermission plus FLAG_GRANT_READ_URI_PERMISSION let Gmail read the
                    // attached content URI.
                    emailIntent.action = Intent.ACTION_SEND
                    emailIntent.putExtra(
                        Intent.EXTRA_EMAIL, arrayOf(YoutubeConfig.submitRecipientEmail.value)
                    )
                    // The subject is the fixed subjectLine, and EXTRA_TEXT below carries the body
                    // built in subject.
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectLine) // Set the email subject
                    emailIntent.putExtra(Intent.EXTRA_TEXT, subject) // Set the email body text
                    emailIntent.putExtra(Intent.EXTRA_STREAM, it) // Attach the file to the email
                    emailIntent.type = mimeType // Set the file type
                    // With the package set, startActivity throws when Gmail is absent, which
                    // triggers the fallback.
                    emailIntent.setPackage("com.google.android.gm") // Set the package to Gmail
                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) // Grant read permission
                    // Every exception is caught, so any launch failure, not only a missing Gmail
                    // app, shows the toast and the chooser.
                    try {
                        // Attempt to start the email activity
                        activity.startActivity(emailIntent)
                    } catch (e: Exception) {
                        // If the Gmail app is not installed, show a message
                        val message = activity.getString(R.string.gmail_app_not_installed)
                        DialogHelper.postToastMessage(activity, message)
                        // Create a generic email intent as a fallback
                        val intent = Intent()
                        // This fallback also passes the fixed subject line as EXTRA_SUBJECT.
                        intent.action = Intent.ACTION_SEND
                        intent.putExtra(Intent.EXTRA_SUBJECT, subjectLine) // Set the email subject
                        intent.putExtra(Intent.EXTRA_STREAM, it)
                        intent.putExtra(
                            Intent.EXTRA_EMAIL, arrayOf(YoutubeConfig.submitRecipientEmail.value)
                        )
                        intent.putExtra(Intent.EXTRA_TEXT, subject) // Set the email body text
                        intent.type = "*/*" // Set to any file type
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) // Grant read permission

                        // Start the chooser dialog to send the email
                        activity.startActivity(
                            Intent.createChooser(
                                intent, activity.getString(R.string.submit_music)
                            )
                        )
                    }
                }
            }

            // Min 2 here. At submit, only blank is rejected.
            9 -> {
                // Show a dialog for the user to input their first name
                DialogHelper.showInputDialog(
                    context = activity,
                    title = R.string.first_name_description,  // Set the title of the dialog
                    actionText = R.string.ok,  // Set the text for the confirmation button
                    callback = SubmitDialogCallback(
                        activity,  // Pass the activity as the context
                        5  // Indicate the action is related to first name input
                    ),
                    lines = 1,  // Allow only one line of input
                    existing = activity.firstName,  // Pre-fill the input with any existing first name
                    min = 2,  // Set the minimum number of characters for the input
                    max = 80  // Set the maximum number of characters for the input
                )
            }

            10 -> {
                // Show a dialog for the user to input their last name
                DialogHelper.showInputDialog(
                    context = activity,
                    title = R.string.last_name_description,
                    actionText = R.string.ok,
                    callback = SubmitDialogCallback(activity, 6),
                    lines = 1,
                    existing = activity.lastName,
                    min = 2,
                    max = 80
                )
            }

            // Artist name has a min of 2 here but is optional at submit.
            11 -> {
                // Show a dialog for the user to input their artist name
                DialogHelper.showInputDialog(
                    context = activity,
                    title = R.string.artist_name_c_music,
                    actionText = R.string.ok,
                    callback = SubmitDialogCallback(activity, 7),
                    lines = 1,
                    existing = activity.artistName,
                    min = 2,
                    max = 80
                )
            }

            12 -> {
                // Show a dialog for the user to input the recording title
                DialogHelper.showInputDialog(
                    context = activity,
                    title = R.string.recording_title_description,
                    actionText = R.string.ok,
                    callback = SubmitDialogCallback(activity, 8),
                    lines = 1,
                    existing = activity.recordingTitle,
                    min = 2,
                    max = 160
                )
            }

            // Arguments are positional, and the suggestion adapter is the trailing parameter. It
            // is built from BaseApplication.mainActivity, which is nullable, not from this
            // activity.
            13 -> {
                DialogHelper.showInputDialog(
                    activity,
                    R.string.recording_genre,
                    R.string.ok,
                    SubmitDialogCallback(activity, 9),
                    lines = 1,
                    existing = activity.genre,
                    min = 1,
                    max = 80,
                    DialogHelper.buildSuggestionAdapter(BaseApplication.mainActivity)
                )
            }

            // Uses the same suggestion adapter as genre. Min 0, and sub-genre is not checked at
            // submit.
            14 -> {
                DialogHelper.showInputDialog(
                    activity,
                    R.string.sub_genre_description,
                    R.string.ok,
                    SubmitDialogCallback(activity, 10),
                    lines = 1,
                    existing = activity.subGenre,
                    min = 0,
                    max = 80,
                    DialogHelper.buildSuggestionAdapter(BaseApplication.mainActivity)
                )
            }

            15 -> {
                DialogHelper.showInputDialog(
                    context = activity,
                    title = R.string.mood_description,
                    actionText = R.string.ok,
                    callback = SubmitDialogCallback(activity, 11),
                    lines = 1,
                    existing = activity.mood,
                    min = 0,
                    max = 80
                )
            }

            // The dialog's min 30 is stricter than the submit check, which only rejects a blank
            // description.
            16 -> {
                // Show a dialog for the user to input the recording description
                DialogHelper.showInputDialog(
                    context = activity,
                    title = R.string.description,
                    actionText = R.string.ok,
                    callback = SubmitDialogCallback(activity, 12),
                    lines = 4,
                    existing = activity.description,
                    min = 30,
                    max = 4000
                )
            }

            else -> {
                // Default case: Show a dialog for the user to enter recording links
                DialogHelper.showInputDialog(
                    context = activity,
                    title = R.string.recording_links,
                    actionText = R.string.ok,
                    callback = SubmitDialogCallback(activity, 0),
                    lines = 4,
                    existing = activity.link,  // Pre-fill the input with any existing recording links
                    min = 15,  // Set the minimum number of characters for the input
                    max = 4000  // Set the maximum number of characters for the input
                )
            }
        }
    }
}
