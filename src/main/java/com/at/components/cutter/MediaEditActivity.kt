package com.at.components.cutter

import android.app.AlertDialog
import android.app.ProgressDialog
import android.media.RingtoneManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.actions2.CrashReporter
import app.alerts.DialogHelper
import app.alerts.LocaleAppCompatActivity
import app.cutter.AudioPlayer
import app.cutter.DialogClickListener
import app.cutter.EditTimeTextWatcher
import app.cutter.LoadSoundFileThread
import app.cutter.MediaEditClickListener
import app.cutter.MediaEditParams
import app.cutter.MediaEditRunnable
import app.cutter.MediaInfoLoader
import app.cutter.Notifier
import app.cutter.PlaybackPositionUpdater
import app.cutter.ProgressCancelListener
import app.cutter.SaveRingtoneThread
import app.cutter.SoundFile
import atradio.app.R
import java.io.File

/**
 * Ringtone cutter: loads the audio file named by the intent's "MediaClassObject" in a thread,
 * shows its waveform with a start and an end marker, plays the selection, and saves it as the
 * ringtone, notification or alarm sound. Marker and playback positions are waveform pixels at the
 * current zoom level.
 */
class MediaEditActivity : LocaleAppCompatActivity(), Notifier, View.OnTouchListener {

    var file: File? = null
    var title: String = ""
    var soundFile: SoundFile? = null
    var player: AudioPlayer? = null
    var handler: Handler? = null
    var progressDialog: ProgressDialog? = null

    var waveformView: WaveformView? = null
    var startMarker: ImageView? = null
    var endMarker: ImageView? = null
    var startText: EditText? = null
    var endText: EditText? = null
    var infoText: TextView? = null
    private var playButton: ImageButton? = null

    /** Text for the info line: the file's format and length, or an error. */
    var infoContent: String? = null
    var fileInfo: String? = null

    /** Cleared to stop loading. */
    var loadingKeepGoing = false

    /** Set when the editor closes once the pending step (loading, an alert) ends. */
    var finishActivity = false
    private var loadingLastUpdateTime = 0L

    var isPlaying = false
    var playStartMs = 0
    var playEndMs = 0

    var startPos = 0
    var endPos = 0
    var maxPos = 0
    var lastDisplayedStartPos = -1
    var lastDisplayedEndPos = -1

    /** The start and the end marker are placed and shown. */
    var mWidthsAreValid = false
    var mHeightsAreValid = false

    var touchDragging = false
    private var touchStartX = 0f
    private var touchInitialOffset = 0
    private var touchInitialStartPos = 0
    private var touchInitialEndPos = 0
    private var waveformTouchStartMs = 0L
    var offset = 0
    var offsetGoal = 0
    var flingVelocity = 0
    private var waveformWidth = 0
    var density = 1f

    private var positionUpdater: PlaybackPositionUpdater? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        density = resources.displayMetrics.density
        handler = Handler(Looper.getMainLooper())
        val params = intent.getSerializableExtra("MediaClassObject") as MediaEditParams?
        // A missing path gives a file that does not exist, which loading reports as an error.
        file = File(params?.path ?: "")
        loadGui()
        loadFromFile()
        positionUpdater = PlaybackPositionUpdater(this).also { handler?.postDelayed(it, 100) }
    }

    private fun loadGui() {
        setContentView(R.layout.activity_media_edit)
        findViewById<Toolbar>(R.id.cutter_toolbar).setNavigationOnClickListener(MediaEditClickListener(this, 5))
        waveformView = findViewById<WaveformView>(R.id.waveform).also { it.listener = this }
        startMarker = findViewById<ImageView>(R.id.startmarker).also { it.setOnTouchListener(this) }
        endMarker = findViewById<ImageView>(R.id.endmarker).also { it.setOnTouchListener(this) }
        mWidthsAreValid = false
        mHeightsAreValid = false
        startText = findViewById(R.id.starttext)
        endText = findViewById(R.id.endtext)
        startText?.addTextChangedListener(EditTimeTextWatcher(this))
        endText?.addTextChangedListener(EditTimeTextWatcher(this))
        infoText = findViewById(R.id.cutter_info)
        playButton = findViewById<ImageButton>(R.id.play).also { it.setOnClickListener(MediaEditClickListener(this, 0)) }
        findViewById<View>(R.id.rew).setOnClickListener(MediaEditClickListener(this, 1))
        findViewById<View>(R.id.ffwd).setOnClickListener(MediaEditClickListener(this, 2))
        findViewById<View>(R.id.mark_start).setOnClickListener(MediaEditClickListener(this, 3))
        findViewById<View>(R.id.mark_end).setOnClickListener(MediaEditClickListener(this, 4))
        findViewById<View>(R.id.save_ringtone).setOnClickListener(MediaEditClickListener(this, 6))
        findViewById<View>(R.id.save_alarm).setOnClickListener(MediaEditClickListener(this, 7))
        findViewById<View>(R.id.save_notification).setOnClickListener(MediaEditClickListener(this, 8))
        enableDisableButtons()
    }

    /**
     * The title comes from the media store, or from the file name when the store does not know
     * the file. The sound is read by LoadSoundFileThread while a cancellable progress dialog
     * shows.
     */
    private fun loadFromFile() {
        val path = file!!.absolutePath
        val loader = MediaInfoLoader()
        loader.activity = this
        loader.filePath = path
        loader.contentUri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI
        title = try {
            loader.loadMetadata()
            loader.title
        } catch (e: Exception) {
            // no media store row to read
            null
        } ?: MediaInfoLoader.getFileNameWithoutExtension(path)

        loadingKeepGoing = true
        finishActivity = false
        loadingLastUpdateTime = System.currentTimeMillis()
        val dialog = ProgressDialog(this)
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        dialog.setTitle(R.string.loading)
        dialog.setCancelable(true)
        dialog.setOnCancelListener(ProgressCancelListener(this, dialog))
        dialog.show()
        progressDialog = dialog

        // the progress bar moves at most every 100 ms; false stops the reading once cancelled
        val listener = object : SoundFile.ProgressListener {
            override fun reportProgress(fractionComplete: Double): Boolean {
                val now = System.currentTimeMillis()
                if (now - loadingLastUpdateTime > 100) {
                    progressDialog?.let { it.progress = (it.max * fractionComplete).toInt() }
                    loadingLastUpdateTime = now
                }
                return loadingKeepGoing
            }
        }
        LoadSoundFileThread(this, listener).start()
    }

    override fun onDestroy() {
        loadingKeepGoing = false
        pauseRefreshThread()
        player?.let {
            if (it.isPlaying || it.isPaused) {
                it.stop()
            }
            it.release()
        }
        player = null
        progressDialog?.dismiss()
        progressDialog = null
        super.onDestroy()
    }

    /** Waveform pixels as seconds with two decimals, for example "12.50". */
    fun formatTime(pixels: Int): String {
        val view = waveformView ?: return ""
        val seconds = view.pixelsToSeconds(pixels)
        if (seconds.isNaN() || seconds.isInfinite()) {
            return ""
        }
        var whole = seconds.toInt()
        var hundredths = (100 * (seconds - whole) + 0.5).toInt()
        if (hundredths >= 100) {
            whole++
            hundredths -= 100
        }
        return "$whole.${hundredths.toString().padStart(2, '0')}"
    }

    private fun trap(pos: Int): Int = pos.coerceIn(0, maxPos)

    /**
     * Follows the playback position while playing, moves the view by the fling or towards
     * offsetGoal, and places the markers over the waveform.
     */
    @Synchronized
    fun updateDisplay() {
        val view = waveformView ?: return
        if (isPlaying) {
            val now = player?.getCurrentPosition() ?: 0
            val pos = view.millisecsToPixels(now)
            view.setPlayback(pos)
            setOffsetGoalNoUpdate(pos - waveformWidth / 2)
            if (now >= playEndMs) {
                handlePause()
            }
        }

        if (!touchDragging) {
            if (flingVelocity != 0) {
                val delta = flingVelocity / 30
                // the fling slows by 80 pixels a second at each step
                flingVelocity = when {
                    flingVelocity > 80 -> flingVelocity - 80
                    flingVelocity < -80 -> flingVelocity + 80
                    else -> 0
                }
                offset += delta
                if (offset + waveformWidth / 2 > maxPos) {
                    offset = maxPos - waveformWidth / 2
                    flingVelocity = 0
                }
                if (offset < 0) {
                    offset = 0
                    flingVelocity = 0
                }
                offsetGoal = offset
            } else {
                // a tenth of the way to the goal at each step, at least a pixel
                var delta = offsetGoal - offset
                delta = when {
                    delta > 10 -> delta / 10
                    delta > 0 -> 1
                    delta < -10 -> delta / 10
                    delta < 0 -> -1
                    else -> 0
                }
                offset += delta
            }
        }

        view.setParameters(startPos, endPos, offset)
        view.invalidate()

        val start = startMarker ?: return
        val end = endMarker ?: return
        var startX = startPos - offset - start.width / 2
        if (startX + start.width >= 0) {
            if (!mWidthsAreValid) {
                // shown one step later, once placed, so it does not flicker
                handler?.postDelayed(MediaEditRunnable(this, 0), 0)
            }
        } else {
            if (mWidthsAreValid) {
                start.alpha = 0f
                mWidthsAreValid = false
            }
            startX = 0
        }
        var endX = endPos - offset - end.width / 2
        if (endX + end.width >= 0) {
            if (!mHeightsAreValid) {
                handler?.postDelayed(MediaEditRunnable(this, 1), 0)
            }
        } else {
            if (mHeightsAreValid) {
                end.alpha = 0f
                mHeightsAreValid = false
            }
            endX = 0
        }
        start.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply { leftMargin = startX }
        end.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            leftMargin = endX
            topMargin = view.measuredHeight - end.height
        }
    }

    private fun setOffsetGoalNoUpdate(goal: Int) {
        if (touchDragging) {
            return
        }
        offsetGoal = goal
        if (offsetGoal + waveformWidth / 2 > maxPos) {
            offsetGoal = maxPos - waveformWidth / 2
        }
        if (offsetGoal < 0) {
            offsetGoal = 0
        }
    }

    /** Scrolls the waveform to the focused marker. */
    fun markerFocus(marker: View?) {
        if (marker === startMarker) {
            setOffsetGoalNoUpdate(startPos - waveformWidth / 2)
        } else {
            setOffsetGoalNoUpdate(endPos - waveformWidth / 2)
        }
        handler?.postDelayed(MediaEditRunnable(this, 2), 100)
    }

    private fun enableDisableButtons() {
        playButton?.setImageResource(if (isPlaying) R.drawable.ic_pause_24 else R.drawable.ic_play_24)
    }

    @Synchronized
    fun handlePause() {
        player?.let {
            if (it.isPlaying) {
                it.pause()
            }
        }
        waveformView?.setPlayback(-1)
        isPlaying = false
        enableDisableButtons()
    }

    /** Told by the player when it reaches the end of the file. */
    fun onPlaybackComplete() {
        handlePause()
    }

    /**
     * Plays from startPosition to the end marker; from before the start marker it plays up to the
     * start marker, and from after the end marker to the end of the file. While playing it pauses.
     */
    @Synchronized
    fun onPlay(startPosition: Int) {
        if (isPlaying) {
            handlePause()
            return
        }
        val audioPlayer = player ?: return
        val view = waveformView ?: return
        try {
            playStartMs = view.pixelsToMillisecs(startPosition)
            playEndMs = when {
                startPosition < startPos -> view.pixelsToMillisecs(startPos)
                startPosition > endPos -> view.pixelsToMillisecs(maxPos)
                else -> view.pixelsToMillisecs(endPos)
            }
            audioPlayer.editorSession = AudioPlayer.EditorSession(this)
            isPlaying = true
            audioPlayer.seekTo(playStartMs)
            audioPlayer.start()
            updateDisplay()
            enableDisableButtons()
        } catch (e: Exception) {
            isPlaying = false
            CrashReporter.report(e, false)
            showFinalAlert(e, resources.getText(R.string.error))
        }
    }

    /**
     * Writes the selection in a thread as an mp3 (or wav) file and sets it as the default sound
     * of type, a RingtoneManager type.
     */
    fun saveRingtone(type: Int) {
        if (isPlaying) {
            handlePause()
        }
        val view = waveformView ?: return
        if (soundFile == null) {
            return
        }
        val startMs = view.pixelsToMillisecs(startPos)
        val endMs = view.pixelsToMillisecs(endPos)
        val dialog = ProgressDialog(this)
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        dialog.setTitle(
            when (type) {
                RingtoneManager.TYPE_ALARM -> R.string.set_as_alarm
                RingtoneManager.TYPE_NOTIFICATION -> R.string.set_as_notification
                else -> R.string.set_as_ringtone
            }
        )
        dialog.isIndeterminate = true
        dialog.setCancelable(false)
        dialog.show()
        progressDialog = dialog
        SaveRingtoneThread(type, this, startMs, endMs).start()
    }

    /** Stops the 100 ms refresh of the start and end fields. */
    fun pauseRefreshThread() {
        positionUpdater?.let { handler?.removeCallbacks(it) }
    }

    /**
     * The editor is left open until the alert shown before is closed, then it closes: cancelling
     * the alert closes it too.
     */
    fun delayBeforeDestroy() {
        finishActivity = true
    }

    /** An alert with message whose button closes the editor. */
    fun showErrorDialog(message: String?) {
        if (isFinishing || isDestroyed) {
            return
        }
        AlertDialog.Builder(this, DialogHelper.DIALOG_THEME)
            .setTitle(R.string.error)
            .setMessage(message)
            .setPositiveButton(R.string.ok, DialogClickListener(this, true, 0))
            .setOnCancelListener { if (finishActivity) finish() }
            .show()
    }

    /** An alert for a failed step: message, and the exception's own text when it has one. */
    fun showFinalAlert(e: Exception, message: CharSequence) {
        if (isFinishing || isDestroyed) {
            return
        }
        val text = if (e.message.isNullOrBlank()) message else "$message\n${e.message}"
        AlertDialog.Builder(this, DialogHelper.DIALOG_THEME)
            .setTitle(R.string.error)
            .setMessage(text)
            .setPositiveButton(R.string.ok, DialogClickListener(this, finishActivity, 0))
            .setOnCancelListener { if (finishActivity) finish() }
            .show()
    }

    // Marker drags: the start marker moves the start, the end marker the end; neither passes the
    // other. Lifting the finger scrolls the view to the marker.
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                v.requestFocus()
                touchDragging = true
                touchStartX = event.rawX
                touchInitialStartPos = startPos
                touchInitialEndPos = endPos
            }

            MotionEvent.ACTION_MOVE -> {
                val delta = (event.rawX - touchStartX).toInt()
                if (v === startMarker) {
                    startPos = trap(touchInitialStartPos + delta).coerceAtMost(endPos)
                } else {
                    endPos = trap(touchInitialEndPos + delta).coerceAtLeast(startPos)
                }
                updateDisplay()
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touchDragging = false
                markerFocus(v)
            }
        }
        return true
    }

    override fun onWaveformTouchStart(x: Float) {
        touchDragging = true
        touchStartX = x
        touchInitialOffset = offset
        flingVelocity = 0
        waveformTouchStartMs = System.currentTimeMillis()
    }

    override fun onWaveformTouchMove(x: Float) {
        offset = trap((touchInitialOffset + (touchStartX - x)).toInt())
        updateDisplay()
    }

    /**
     * A short tap plays from the tapped point; while playing, a tap inside the played range seeks
     * there and a tap outside pauses.
     */
    override fun onWaveformTouchEnd() {
        touchDragging = false
        offsetGoal = offset
        if (System.currentTimeMillis() - waveformTouchStartMs < 300) {
            val tapped = (touchStartX + offset).toInt()
            if (isPlaying) {
                val seekMs = waveformView?.pixelsToMillisecs(tapped) ?: 0
                if (seekMs in playStartMs until playEndMs) {
                    player?.seekTo(seekMs)
                } else {
                    handlePause()
                }
            } else {
                onPlay(tapped)
            }
        }
    }

    /** Keeps the view moving while playing, flinging or heading for offsetGoal. */
    override fun onWaveformDraw() {
        waveformWidth = waveformView?.measuredWidth ?: 0
        if (offsetGoal != offset || isPlaying || flingVelocity != 0) {
            updateDisplay()
        }
    }
}
