package player.ui

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import app.actions2.CrashReporter
import app.actions2.PlaybackController
import atradio.app.R
import com.at.player.PlayerService

/**
 * The pocket screen: a black full-screen overlay window with the current track, three animated
 * chevrons and a handle that slides right into the play/pause, next and exit zones. PlayerService
 * fills the views in showPocketScreen and adds rootView to the window manager.
 */
class OverlayPanel {

    companion object {
        /** The one pocket screen of the process, made by PanelFactory on first use. */
        val instance: OverlayPanel by lazy(PanelFactory)
    }

    var service: PlayerService? = null
    var windowManager: WindowManager? = null
    var layoutParams: WindowManager.LayoutParams? = null
    var inflater: LayoutInflater? = null
    var rootView: View? = null
    var trackName: TextView? = null
    var artistName: TextView? = null
    var chevrons: Array<View?> = arrayOf()
    var exitCaption: TextView? = null
    var explanation: TextView? = null
    var playerCaption: TextView? = null
    var gotItButton: View? = null
    var unlockPanel: RelativeLayout? = null

    /** Main-thread handler, set by PanelFactory. */
    lateinit var handler: Handler

    /** True while the chevron timer runs; the timer stops itself once this is false. */
    @Volatile var isAnimating: Boolean = false

    /** Alpha of the brightest chevron, stepped by the chevron timer from 0.3 to 1. */
    var alpha: Float = 0.3f

    /** Actions the open-on-YouTube button runs, slotIndex picking the current one. */
    var slots: Array<Runnable?> = arrayOf()
    var slotIndex: Int = 0

    val context: Context?
        get() = service

    fun updateTrackInfo() {
        val track = PlayerService.getCurrentTrack()
        trackName?.text = track.title
        artistName?.text = track.artist
    }

    /** The play zone caption names what a release there will do. */
    fun updateCaptions() {
        val service = service ?: return
        playerCaption?.text = service.getText(if (service.stopped) R.string.pause else R.string.play)
    }

    fun updateExplanation() {
        explanation?.visibility = View.VISIBLE
        gotItButton?.visibility = View.VISIBLE
    }

    /** A touch on the handle stops the chevron hint. */
    fun startUnlock() {
        stopTimers()
        unlockPanel?.visibility = View.VISIBLE
    }

    fun stopTimers() {
        isAnimating = false
        for (chevron in chevrons) {
            chevron?.alpha = 1f
        }
    }

    /** Releasing the handle in the exit zone closes the pocket screen. */
    fun exitPanel() {
        hide()
    }

    fun hide() {
        stopTimers()
        PlaybackController.pocketScreenShown = false
        val root = rootView
        if (root != null && root.parent != null) {
            try {
                windowManager?.removeView(root)
            } catch (e: Exception) {
                CrashReporter.report(e, false)
            }
        }
        PlayerService.closeBackground?.visibility = View.GONE
        service?.setFloatingVisible(true)
    }

    /** Set once a left swipe has offered to watch the track on YouTube, so it is offered once. */
    var youtubePromptShown: Boolean = false

    /** Closes the pocket screen ([hide]). */
    fun close() {
        hide()
    }
}
