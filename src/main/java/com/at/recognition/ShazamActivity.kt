/*
 * Runs a music-recognition screen. onCreate inflates the layout, checks that every required view
 * exists, builds the binding, wires the click listeners and then calls startListening.
 * startListening records a start time, shows the listening views, posts a delayed hint and
 * launches the recognition job on the IO dispatcher. recognizeAudio moves to the main thread to
 * hand an outcome to RecognitionResultLambda, and updateNotFoundState switches the no-result views
 * on or off. onDestroy cancels the job stored in RecognitionState, clears the handler and releases
 * the shared audio recorder.
 */
package com.at.recognition

import app.actions2.Analytics
import app.util.AppHelpers
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.lifecycleScope
import atradio.app.R
import app.recognition.capture.HintRunnable
import app.recognition.capture.RecognitionResultLambda
import app.recognition.capture.RecognitionStartLambda
import app.recognition.capture.JalviToRecognizer as RecognitionState
import app.recognition.capture.ShazamClickListener
import com.airbnb.lottie.LottieAnimationView
import com.at.components.GradientBorderLinearLayout
import app.actions2.CrashReporter
import app.core.AppContext
import atradio.app.databinding.RecognitionScreenBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import jalvito.match.RecognitionOutcome
import app.alerts.AnimationHolder
import app.media3.setVisibleOrInvisible
import app.util.ResultUtils
import app.audio.util.DeviceHelper.Companion as ViewLookup

class ShazamActivity : AppCompatActivity() {
    lateinit var recognitionView: AnimationHolder
    lateinit var binding: RecognitionScreenBinding
    /**
     * Main-thread handler that carries the delayed hint posted in startListening; onDestroy passes
     * it to ResultUtils.clearCallbacks.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_LAYOUT_NO_LIMITS lets the window lay out past the screen bounds, so content can sit
        // under the system bars.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        // Inflated with no parent and without attaching, so the tree stays detached until
        // setContentView below.
        val view = layoutInflater.inflate(R.layout.music_recognition_screen, null, false)

        // Looks up the screen's views and yields the id of the first one that is missing.
        val missingId = run bind@{
            // The icon, the guideline and the title are only checked for presence and are not kept
            // in the binding.
            if (ViewLookup.findChildViewById(R.id.ms_app_icon, view) as AppCompatImageView? == null) {
                return@bind R.id.ms_app_icon
            }
            val audioAnimation = ViewLookup.findChildViewById(R.id.ms_audio_animation, view) as LottieAnimationView?
                ?: return@bind R.id.ms_audio_animation
            // An unchecked cast: a root that is not a ConstraintLayout throws ClassCastException
            // here instead of yielding a missing id.
            val layout = view as ConstraintLayout
            if (ViewLookup.findChildViewById(R.id.ms_center, view) as Guideline? == null) {
                return@bind R.id.ms_center
            }
            val notFoundDescription = ViewLookup.findChildViewById(R.id.ms_not_found_description, view) as TextView?
                ?: return@bind R.id.ms_not_found_description
            val notFoundMascot = ViewLookup.findChildViewById(R.id.ms_not_found_mascot, view) as AppCompatImageView?
                ?: return@bind R.id.ms_not_found_mascot
            val notFoundTitle = ViewLookup.findChildViewById(R.id.ms_not_found_title, view) as TextView?
                ?: return@bind R.id.ms_not_found_title
            val notesAnimation = ViewLookup.findChildViewById(R.id.ms_notes_animation, view) as LottieAnimationView?
                ?: return@bind R.id.ms_notes_animation
            val status = ViewLookup.findChildViewById(R.id.ms_status, view) as TextView?
                ?: return@bind R.id.ms_status
            if (ViewLookup.findChildViewById(R.id.ms_title, view) as TextView? == null) {
                return@bind R.id.ms_title
            }
            val tryAgain = ViewLookup.findChildViewById(R.id.ms_try_again, view) as GradientBorderLinearLayout?
                ?: return@bind R.id.ms_try_again

            // The root layout is passed twice, so the same ConstraintLayout fills both layout
            // slots of the binding.
            binding = RecognitionScreenBinding(
                layout, audioAnimation, layout, notFoundDescription, notFoundMascot,
                notFoundTitle, notesAnimation, status, tryAgain
            )
            setContentView(layout)

            recognitionView = AnimationHolder(this)
            // The root and the try-again button use the same listener class, with the arguments 0
            // and 1.
            binding.root.setOnClickListener(ShazamClickListener(this, 0))

            recognitionView = AnimationHolder(this)
            try {
                binding.recognitionContainer.addView(
                    recognitionView, RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                    ).apply {
                        addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                    }
                )
                // Starts with the no-result group hidden, so only the listening views show at
                // first.
                updateNotFoundState(false)
                binding.msTryAgain.setOnClickListener(ShazamClickListener(this, 1))
                Analytics.logEvent("shazam_call")
            } catch (e: Resources.NotFoundException) {
                CrashReporter.report(e, false)
            }

            startListening()
            // Returning from onCreate here keeps the success path away from the throw below; the
            // block only yields a value when a view is missing.
            return
        }
        // getResourceName turns the numeric id into its full package:type/name form for the
        // message.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    fun startListening() {
        // Shared start time; recognizeAudio measures elapsed time from it.
        RecognitionState.lastTimestamp = System.currentTimeMillis()

        binding.msStatus.text = getString(R.string.listening)
        val feedbackViews = getStatusViews()
        for (view in feedbackViews) {
            view.visibility = View.VISIBLE
        }
        // The hint runs 4,000 ms after listening starts, unless the handler's callbacks are
        // cleared first.
        mainHandler.postDelayed(HintRunnable(this, 0), 4000L)

        // The job is kept in shared state so onDestroy can cancel it explicitly, on top of
        // lifecycleScope's own cancellation.
        RecognitionState.job = lifecycleScope
            .launch(Dispatchers.IO, block = RecognitionStartLambda(this@ShazamActivity))
    }

    /**
     * The views shown while listening is in progress.
     */
    fun getStatusViews(): Array<View> =
        arrayOf(binding.msStatus, binding.msAudioAnimation, binding.msNotesAnimation)

    override fun onDestroy() {
        super.onDestroy()
        RecognitionState.job?.cancel()
        // Nulling the job after cancelling leaves no stale reference to a finished run.
        RecognitionState.job = null
        ResultUtils.clearCallbacks(mainHandler)
        // The recorder is app-wide, so it is released here with a null-safe call.
        AppContext.audioRecord?.release()
    }

    /** Analytics parameters telling whether this is the first recognition pass. */
    fun firstPassParams(firstPass: Boolean): Array<Array<String>> =
        arrayOf(arrayOf("FirstPass", firstPass.toString()))

    suspend fun recognizeAudio(recognitionOutcome: RecognitionOutcome?, safeSender: Boolean) {
        // Integer division truncates to whole seconds: 4,999 ms gives 4.
        val identifyLatency: Long = (System.currentTimeMillis() - RecognitionState.lastTimestamp) / 1000
        // View updates must happen on the main thread, while this is reached from work on the IO
        // dispatcher; a null outcome is passed through unchanged.
        withContext(Dispatchers.Main) {
            RecognitionResultLambda(recognitionOutcome, this@ShazamActivity, safeSender).handle()
        }
    }

    fun updateNotFoundState(visible: Boolean) {
        val notes = arrayOf(binding.msNotFoundMascot, binding.msNotFoundTitle, binding.msNotFoundDescription, binding.msTryAgain)
        notes.forEach { it.setVisibleOrInvisible(visible) }
        if (visible) {
            val photo = arrayOf(
                R.string.no_results_1,
                R.string.no_results_2,
                R.string.no_results_3,
                R.string.no_results_4,
                R.string.no_results_5
            )
            // Each time the group is shown, one of five titles is picked at random.
            binding.msNotFoundTitle.setText(photo.random())

            val details = arrayOf(
                R.string.details_for_no_identify_results_1,
                R.string.details_for_no_identify_results_2,
                R.string.details_for_no_identify_results_3
            )
            // One of three descriptions is picked independently of the title.
            binding.msNotFoundDescription.setText(details.random())

            // The mascot image is loaded only when the group is being shown.
            AppHelpers.loadMascot(this, binding.msNotFoundMascot)
        }
    }

    companion object {
        const val mode = 0
    }
}
