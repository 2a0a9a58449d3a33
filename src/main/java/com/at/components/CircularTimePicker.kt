/*
 * Shows a sleep-timer picker built around a full-circle SeekArc with a range of 0 to 240, with its
 * colors chosen by Options.light. onCreate fills the arc and the number under it with the minutes
 * left on a running timer, or with Options.sleepTime when no timer is set. It then passes arc
 * changes to a SeekArcChangeListener and the ok, reset and cancel buttons to ButtonClickListener
 * objects, told apart by indices 0, 1 and 2. On orientation changes the container is resized: full
 * screen in landscape, 300 dp high in portrait.
 */
package com.at.components

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.actions2.PlaybackController
import app.alerts.ButtonClickListener
import app.alerts.LocaleActivity
import app.alerts.SeekArcChangeListener
import app.audio.util.AppUtil
import atradio.app.R
import com.at.components.options.Options
import com.at.components.seekark.SeekArc
import kotlin.math.roundToInt

class CircularTimePicker : LocaleActivity() {

    var seekArc: SeekArc? = null

    var progressText: TextView? = null

    private var activity: CircularTimePicker? = null

    private var containerLayout: LinearLayout? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = this

        setContentView(R.layout.circular_time_picker)

        containerLayout = findViewById(R.id.seekArcComponent)
        containerLayout?.setBackgroundColor(if (Options.light) Color.WHITE else -0x9e9e9f)

        val tvTitle: TextView = findViewById(R.id.md_title)
        tvTitle.setText(R.string.sleep_timer)
        tvTitle.setTextColor(if (Options.light) Color.BLACK else Color.WHITE)

        val progressDescriptionText = findViewById<View>(R.id.seekArcProgressDescription) as TextView
        progressDescriptionText.setTextColor(if (Options.light) -0xdededf else -0x111112)

        seekArc = findViewById(R.id.seekArc)

        progressText = findViewById(R.id.seekArcProgress)
        progressText?.setTextColor(if (Options.light) Color.BLACK else Color.WHITE)

        val ok = findViewById<Button>(R.id.ok)
        val cancel = findViewById<Button>(R.id.cancel)
        val reset = findViewById<Button>(R.id.reset)

        // The arc covers the whole circle and is drawn clockwise. touchInSide lets a drag start
        // inside the ring. max is the upper bound of the progress value that is shown as text.
        seekArc?.apply {
            touchInSide = true
            arcRotation = 0
            isClockwise = true
            startAngle = 0
            sweepAngle = 360
            max = 240
        }

        // Minutes left on a running sleep timer, -1 when none is set
        var currentTi = PlaybackController.pendingSeekMs
        // Turns the timer's end time into whole minutes from now; integer division truncates
        // toward zero. Example: pendingSeekMs 600000 with startPositionMs two minutes ago gives
        // 480000 / 60000 = 8.
        if (currentTi != -1L) {
            currentTi = (currentTi + PlaybackController.startPositionMs - System.currentTimeMillis()) / 60000
        }

        // A computed result of exactly -1 also falls back to Options.sleepTime, in the same way as
        // the unset marker.
        val current = currentTi.toInt().takeIf { it != -1 } ?: Options.sleepTime

        seekArc?.progress = current
        progressText?.text = current.toString()

        seekArc?.setOnSeekArcChangeListener(SeekArcChangeListener(this, 0))

        ok.setOnClickListener(ButtonClickListener(this, 0))

        reset.setOnClickListener(ButtonClickListener(this, 1))

        cancel.setOnClickListener(ButtonClickListener(this, 2))
    }

    /**
     * Runs the default back handling first, then AppUtil.resumeMainFromPip with this activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        AppUtil.resumeMainFromPip(this)
    }

    /**
     * Android calls this only when the activity handles orientation changes itself; otherwise the
     * activity is recreated and onCreate runs again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                containerLayout?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
                containerLayout?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            }

            Configuration.ORIENTATION_PORTRAIT -> {
                val dm = resources.displayMetrics
                // Converts 300 dp to pixels for the current density; for example, density 2.0
                // gives 600 px.
                containerLayout?.layoutParams?.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300.0f, dm).roundToInt()
                containerLayout?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }

        // Changing the existing layoutParams object in place does not start a new layout pass, so
        // one is requested here.
        containerLayout?.requestLayout()
    }

    companion object {
        const val defaultValue = 0
    }
}
