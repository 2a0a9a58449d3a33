/*
 * Shows a playback speed picker and applies the chosen speed to the player. On creation the
 * activity themes its views from Options.light and sets the SeekArc from the stored
 * Options.playbackSpeed. It then hands itself to SeekArcChangeListener and
 * SpeedOptionClickListener, which receive the arc changes and button taps. The static applySpeed
 * saves a speed to Options and, while PlayerService is running, pushes it to both the player and
 * the player view. Rotation only resizes the arc container, so portrait and landscape share one
 * set of views.
 */
package com.at.ui.dialogs

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import atradio.app.R

import app.alerts.LocaleActivity
import app.alerts.SeekArcChangeListener
import app.dialogs.SpeedOptionClickListener

import com.at.components.options.Options
import com.at.components.seekark.SeekArc
import com.at.player.PlayerService
import com.google.android.exoplayer2.PlaybackParameters

import kotlin.math.roundToInt

class PlaybackSpeedPicker : LocaleActivity() {

    companion object {

        @JvmStatic
        fun applySpeed(playbackSpeed: Float) {
            Options.playbackSpeed = playbackSpeed
            if (PlayerService.instance != null) {
                Options.playbackSpeed = playbackSpeed
                PlayerService.playerManager?.run {
                    val speedPlaybackParameters = PlaybackParameters(playbackSpeed)
                    // Posts the change to mainHandler's thread instead of calling the player on
                    // the caller's thread. The ExoPlayer must be used from its own application
                    // thread.
                    mainHandler.post {
                        player.setPlaybackParameters(speedPlaybackParameters)
                    }
                }
                // Null-safe, so a running service without a player view still gets the new speed
                // on the player.
                PlayerService.playerView?.setSpeed(playbackSpeed)
            }
        }
    }

    var seekArcLayout: LinearLayout? = null
    var seekArc: SeekArc? = null
    var progressText: TextView? = null
    /**
     * Starts at 0 and is copied from Options.playbackSpeed at the start of onCreate.
     */
    var speed = 0f

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Other orientation values change nothing, but the layout is still re-requested below.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                seekArcLayout?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
                seekArcLayout?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                // Converts 300dp to pixels for the current density, for example 600 px at density
                // 2.0, so the arc keeps the same physical height on every screen.
                val height = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    300f,
                    resources.displayMetrics
                )
                seekArcLayout?.layoutParams?.height = height.roundToInt()
                seekArcLayout?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
        // Required because layoutParams were edited in place, and the view does not re-measure
        // without this call.
        seekArcLayout?.requestLayout()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        speed = Options.playbackSpeed
        // Must come before any findViewById call below, because each of those looks up a view in
        // this layout.
        setContentView(R.layout.playback_speed_picker)
        (findViewById<View>(R.id.md_title) as TextView).run {
            setText(R.string.playback_speed)
            setTextColor(if (Options.light) Color.BLACK else Color.WHITE)
        }
        seekArcLayout = (findViewById<View>(R.id.seekArcComponent) as LinearLayout?)?.also {
            // The background follows the same Options.light switch as the text colours, so the arc
            // area matches the theme.
            it.setBackgroundColor(if (Options.light) Color.WHITE else -10395295)
        }
        seekArc = findViewById<View>(R.id.seekArc) as SeekArc?
        progressText = (findViewById<View>(R.id.seekArcProgress) as TextView?)?.also { text ->
            text.setTextColor(if (Options.light) Color.BLACK else Color.WHITE)
        }
        val normal = findViewById<View>(R.id.normal) as Button?
        val cancel = findViewById<View>(R.id.cancel) as Button?
        val slow = findViewById<View>(R.id.speed12) as Button?
        val fast = findViewById<View>(R.id.speed14) as Button?
        seekArc?.run {
            setTouchInSide(true)
            setArcRotation(0)
            setClockwise(true)
            setStartAngle(0)
            setSweepAngle(360)
            // Progress is the speed times 100, so a max of 300 spans speeds up to 3.0.
            setMax(300)
            // toInt truncates, so a speed of 1.25 gives 125 and 0.555 gives 55.
            setProgress((100 * Options.playbackSpeed).toInt())
        }
        // Shows the raw float text, such as 1.5, not the truncated progress value.
        progressText?.text = Options.playbackSpeed.toString()
        seekArc?.setOnSeekArcChangeListener(SeekArcChangeListener(this, 1))
        // The double-bang casts throw if the layout lacks any of these buttons. The four indexes 0
        // to 3 tell the shared listener which button was tapped.
        normal!!.setOnClickListener(SpeedOptionClickListener(this, 0))
        slow!!.setOnClickListener(SpeedOptionClickListener(this, 1))
        fast!!.setOnClickListener(SpeedOptionClickListener(this, 2))
        cancel!!.setOnClickListener(SpeedOptionClickListener(this, 3))

    }
}
