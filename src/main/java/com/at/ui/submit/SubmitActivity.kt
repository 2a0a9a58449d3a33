/*
 * Runs an upload form where each tappable row sets one of the activity's string fields. Every row
 * click goes to a SubmitClickListener built with this activity and a distinct index.
 * refreshDescriptions then copies non-blank field values into the matching description TextViews.
 * The first eight fields keep whatever text the view already shows when blank. The last six fall
 * back to a string resource. The file path can arrive through the "path" intent extra.
 */
package com.at.ui.submit

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import atradio.app.R

import androidx.activity.result.contract.ActivityResultContracts

import app.actions2.BuildFlags
import app.alerts.LocaleAppCompatActivity
import app.audio.util.AppUtil
import app.callbacks.TaggedCallback
import app.media3.LocaleUtils
import app.media3.applyLightOrDarkTheme
import app.media3.setupToolbar
import submit.SubmitClickListener

class SubmitActivity : LocaleAppCompatActivity() {

    val enabled = BuildFlags.enabled
    /**
     * Starts empty. It is replaced in onCreate only when the intent carries a "path" string.
     */
    var filePath = ""
    var firstName = ""
    var lastName = ""
    var artistName = ""
    var recordingTitle = ""
    var genre = ""
    var description = ""
    var link = ""
    var labels = ""
    var subGenre = ""
    var mood = ""
    var bpm = ""
    var questionsComments = ""
    var lyrics = ""
    /**
     * Starts null.
     */
    var fileUri: Uri? = null

    /**
     * Call this only after setContentView: each lookup is cast to a non-null TextView and throws
     * if the view is missing. isBlank treats whitespace-only values like empty ones, so a field
     * holding "  " leaves its view unchanged.
     */
    fun refreshDescriptions() {
        if (!filePath.isBlank()) {
            (findViewById<View>(R.id.sm_tap_to_select_file_for_submit_description) as TextView).text =
                filePath
        }
        if (!firstName.isBlank()) {
            (findViewById<View>(R.id.sm_first_name_description) as TextView).text =
                firstName
        }
        if (!lastName.isBlank()) {
            (findViewById<View>(R.id.sm_last_name_description) as TextView).text =
                lastName
        }
        if (!artistName.isBlank()) {
            (findViewById<View>(R.id.sm_artist_name_description) as TextView).text =
                artistName
        }
        if (!recordingTitle.isBlank()) {
            (findViewById<View>(R.id.sm_recording_title_description) as TextView).text =
                recordingTitle
        }
        if (!genre.isBlank()) {
            (findViewById<View>(R.id.sm_genre_description) as TextView).text =
                genre
        }
        if (!description.isBlank()) {
            (findViewById<View>(R.id.sm_description_description) as TextView).text =
                description
        }
        if (!link.isBlank()) {
            (findViewById<View>(R.id.sm_link_description) as TextView).text =
                link
        }
        (findViewById<View>(R.id.sm_questions_comments_description) as TextView).text =
            if (!questionsComments.isBlank()) questionsComments else getString(R.string.questions_comments_description)
        (findViewById<View>(R.id.sm_lyrics_description) as TextView).text =
            if (!lyrics.isBlank()) lyrics else getString(R.string.recording_lyrics_description)
        (findViewById<View>(R.id.sm_labels_description) as TextView).text =
            if (!labels.isBlank()) labels else getString(R.string.track_under_labels_description)
        (findViewById<View>(R.id.sm_sub_genre_description) as TextView).text =
            if (!subGenre.isBlank()) subGenre else getString(R.string.sub_genre_description)
        (findViewById<View>(R.id.sm_mood_description) as TextView).text =
            if (!mood.isBlank()) mood else getString(R.string.mood_description)
        (findViewById<View>(R.id.sm_bpm_description) as TextView).text =
            if (!bpm.isBlank()) bpm else getString(R.string.bpm_description)

    }

    /**
     * Registered in a field initializer, which runs during construction. ActivityResult
     * registration has to happen before the activity reaches STARTED. TaggedCallback gets this
     * activity and index 9 to handle the picker result.
     */
    val pickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), TaggedCallback(this, 9))

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onBackPressed() {
        // The default back handling runs first, then AppUtil.resumeMainFromPip gets this activity.
        super.onBackPressed()
        AppUtil.resumeMainFromPip(this)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Theme is applied before setContentView so the inflated views pick it up. setupToolbar
        // follows because it needs the inflated layout.
        this.applyLightOrDarkTheme()
        setContentView(R.layout.activity_submit)
        this.setupToolbar()
        LocaleUtils.applyLocaleOverride(this)

        // A missing extras bundle or missing "path" key leaves filePath as it was.
        intent.extras?.getString("path")?.let { filePath = it }
        // Indexes do not follow row order. The file row gets 0, name through links get 9 to 17,
        // and labels through submit get 1 to 8. Each row has its own index, so reusing one would
        // send two rows to the same branch.
        findViewById<View>(R.id.sm_tap_to_select_file_for_submit).setOnClickListener(SubmitClickListener(this, 0))
        findViewById<View>(R.id.sm_first_name).setOnClickListener(SubmitClickListener(this, 9))
        findViewById<View>(R.id.sm_last_name).setOnClickListener(SubmitClickListener(this, 10))
        findViewById<View>(R.id.sm_artist_name).setOnClickListener(SubmitClickListener(this, 11))
        findViewById<View>(R.id.sm_recording_title).setOnClickListener(SubmitClickListener(this, 12))
        findViewById<View>(R.id.sm_genre).setOnClickListener(SubmitClickListener(this, 13))
        findViewById<View>(R.id.sm_sub_genre).setOnClickListener(SubmitClickListener(this, 14))
        findViewById<View>(R.id.sm_mood).setOnClickListener(SubmitClickListener(this, 15))
        findViewById<View>(R.id.sm_description).setOnClickListener(SubmitClickListener(this, 16))
        findViewById<View>(R.id.sm_links).setOnClickListener(SubmitClickListener(this, 17))
        findViewById<View>(R.id.sm_labels).setOnClickListener(SubmitClickListener(this, 1))
        findViewById<View>(R.id.sm_bpm).setOnClickListener(SubmitClickListener(this, 2))
        findViewById<View>(R.id.sm_lyrics).setOnClickListener(SubmitClickListener(this, 3))
        findViewById<View>(R.id.sm_artist_upload_terms_of_use).setOnClickListener(SubmitClickListener(this, 4))
        findViewById<View>(R.id.sm_privacy_policy).setOnClickListener(SubmitClickListener(this, 5))
        findViewById<View>(R.id.sm_terms_of_use).setOnClickListener(SubmitClickListener(this, 6))
        findViewById<View>(R.id.sm_questions_comments).setOnClickListener(SubmitClickListener(this, 7))
        findViewById<View>(R.id.sm_tap_to_submit_your_work).setOnClickListener(SubmitClickListener(this, 8))
        // Runs last so that a path from the intent, and any non-blank field values, appear as soon
        // as the screen first draws.
        refreshDescriptions()
    }

}
