package com.at.components.cutter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import app.alerts.SwipeGestureListener
import app.cutter.Notifier
import app.cutter.SoundFile
import app.cutter.ZoomGestureListener
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * Waveform of a [SoundFile] for the ringtone cutter: one vertical line per pixel from the frame
 * gains, the selection from [start] to [end] highlighted, a time scale and the playback position.
 * Positions are in pixels at the current zoom level; five zoom levels show from four frames to a
 * quarter frame per pixel. Touches go to [listener], pinches zoom and flings scroll.
 */
class WaveformView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    var listener: Notifier? = null

    /** Horizontal pinch span at the last zoom step. */
    var lastSpan = 0f

    var density = context.resources.displayMetrics.density

    val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFFFFFFF.toInt()
        textSize = 12 * density
    }
    private val gridPaint = Paint().apply {
        color = 0x60FFFFFF
        strokeWidth = 1f
    }
    private val selectedPaint = Paint().apply { color = 0xFFFF9800.toInt() }
    private val unselectedPaint = Paint().apply { color = 0xFF9E9E9E.toInt() }
    private val backgroundPaint = Paint().apply { color = 0xFF303030.toInt() }
    private val borderPaint = Paint().apply {
        color = 0xFFFF5722.toInt()
        strokeWidth = 2f
    }
    private val playbackPaint = Paint().apply {
        color = 0xFFFFFFFF.toInt()
        strokeWidth = 2f
    }

    private var soundFile: SoundFile? = null

    /** Waveform length in pixels at each zoom level. */
    var zoomLevelLengths: IntArray? = null
    var zoomLevel = 0

    /** Line heights at the current zoom level and view height; built again when null. */
    var cachedHeights: IntArray? = null

    /** Heights from 0 to 1 at each zoom level. */
    private var levelValues: Array<DoubleArray>? = null

    var start = 0
        private set
    var end = 0
        private set
    var offset = 0
        private set
    private var playbackPos = -1

    private val scaleDetector = ScaleGestureDetector(context, ZoomGestureListener(this))
    private val gestureDetector = GestureDetector(context, SwipeGestureListener(this, 1))

    fun setSoundFile(soundFile: SoundFile?) {
        this.soundFile = soundFile
        computeZoomLevels()
        cachedHeights = null
    }

    /**
     * Gains are smoothed over three frames and scaled from the quietest to the loudest to 0..1;
     * each zoom level takes the loudest of the frames a pixel covers, or repeats a frame over the
     * pixels it covers.
     */
    private fun computeZoomLevels() {
        val gains = soundFile?.frameGains
        if (gains == null || gains.isEmpty()) {
            zoomLevelLengths = null
            levelValues = null
            return
        }
        val frames = gains.size
        val smoothed = DoubleArray(frames) { i ->
            val before = gains[max(0, i - 1)]
            val after = gains[min(frames - 1, i + 1)]
            (before + gains[i] + after) / 3.0
        }
        val lowest = smoothed.minOrNull() ?: 0.0
        val range = max(1.0, (smoothed.maxOrNull() ?: 0.0) - lowest)
        val scaled = DoubleArray(frames) { i -> ((smoothed[i] - lowest) / range).coerceIn(0.0, 1.0) }
        val lengths = IntArray(ZOOM_FACTORS.size)
        levelValues = Array(ZOOM_FACTORS.size) { level ->
            val factor = ZOOM_FACTORS[level]
            val length = max(1, ceil(frames * factor).toInt())
            lengths[level] = length
            DoubleArray(length) { pixel ->
                if (factor < 1) {
                    val perPixel = (1 / factor).toInt()
                    val first = pixel * perPixel
                    var loudest = 0.0
                    for (i in first until min(frames, first + perPixel)) {
                        loudest = max(loudest, scaled[i])
                    }
                    loudest
                } else {
                    scaled[min(frames - 1, (pixel / factor).toInt())]
                }
            }
        }
        zoomLevelLengths = lengths
        // the first level at which the waveform fills the view, or the most zoomed in
        val viewWidth = if (measuredWidth > 0) measuredWidth else resources.displayMetrics.widthPixels
        zoomLevel = lengths.indexOfFirst { it >= viewWidth }.let { if (it < 0) lengths.size - 1 else it }
    }

    private fun zoomFactor(): Double = ZOOM_FACTORS[zoomLevel]

    fun maxPos(): Int = zoomLevelLengths?.get(zoomLevel) ?: 0

    fun canZoomIn(): Boolean = zoomLevelLengths != null && zoomLevel < ZOOM_FACTORS.size - 1

    fun canZoomOut(): Boolean = zoomLevelLengths != null && zoomLevel > 0

    fun zoomIn() {
        if (canZoomIn()) {
            setZoomLevel(zoomLevel + 1)
        }
    }

    fun zoomOut() {
        if (canZoomOut()) {
            setZoomLevel(zoomLevel - 1)
        }
    }

    /** Selection and offset keep their times; the offset keeps the middle of the view in place. */
    @JvmName("applyZoomLevel")
    private fun setZoomLevel(level: Int) {
        val ratio = ZOOM_FACTORS[level] / zoomFactor()
        zoomLevel = level
        start = (start * ratio).toInt()
        end = (end * ratio).toInt()
        val middle = offset + width / 2
        offset = max(0, (middle * ratio).toInt() - width / 2)
        if (playbackPos >= 0) {
            playbackPos = (playbackPos * ratio).toInt()
        }
        cachedHeights = null
        invalidate()
    }

    private fun samplesPerPixel(): Double {
        val file = soundFile
        return (file?.samplesPerFrame ?: SoundFile.SAMPLES_PER_FRAME) / zoomFactor()
    }

    private fun sampleRate(): Int = soundFile?.sampleRate ?: 0

    fun secondsToPixels(seconds: Double): Int = (seconds * sampleRate() / samplesPerPixel() + 0.5).toInt()

    fun pixelsToSeconds(pixels: Int): Double = pixels * samplesPerPixel() / sampleRate()

    fun millisecsToPixels(msecs: Int): Int = (msecs.toDouble() * sampleRate() / (1000.0 * samplesPerPixel()) + 0.5).toInt()

    fun pixelsToMillisecs(pixels: Int): Int = (pixels * 1000.0 * samplesPerPixel() / sampleRate() + 0.5).toInt()

    fun setParameters(start: Int, end: Int, offset: Int) {
        this.start = start
        this.end = end
        this.offset = offset
    }

    /** Pixel of the playback line, -1 for none. */
    fun setPlayback(pos: Int) {
        playbackPos = pos
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        cachedHeights = null
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        if (gestureDetector.onTouchEvent(event)) {
            return true
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> listener?.onWaveformTouchStart(event.x)
            MotionEvent.ACTION_MOVE -> listener?.onWaveformTouchMove(event.x)
            MotionEvent.ACTION_UP -> listener?.onWaveformTouchEnd()
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val values = levelValues?.get(zoomLevel)
        if (values == null) {
            listener?.onWaveformDraw()
            return
        }
        val viewHeight = height
        val center = viewHeight / 2f
        val heights = cachedHeights ?: IntArray(values.size) { i ->
            (values[i] * (viewHeight / 2 - 1)).toInt()
        }.also { cachedHeights = it }
        val viewWidth = width
        val drawn = max(0, min(heights.size - offset, viewWidth))
        for (x in 0 until drawn) {
            val pos = offset + x
            val paint = if (pos in start until end) selectedPaint else unselectedPaint
            val h = heights[pos]
            canvas.drawLine(x.toFloat(), center - h, x.toFloat(), center + 1 + h, paint)
            if (pos == playbackPos) {
                canvas.drawLine(x.toFloat(), 0f, x.toFloat(), viewHeight.toFloat(), playbackPaint)
            }
        }
        // past the end of the file
        for (x in drawn until viewWidth) {
            canvas.drawLine(x.toFloat(), 0f, x.toFloat(), viewHeight.toFloat(), backgroundPaint)
        }
        // selection borders
        val startX = (start - offset).toFloat()
        val endX = (end - offset).toFloat()
        canvas.drawLine(startX, 0f, startX, viewHeight.toFloat(), borderPaint)
        canvas.drawLine(endX, 0f, endX, viewHeight.toFloat(), borderPaint)
        drawTimeScale(canvas, viewWidth, viewHeight)
        listener?.onWaveformDraw()
    }

    /** Ticks and m:ss labels at a step that leaves at least 60 dp between labels. */
    private fun drawTimeScale(canvas: Canvas, viewWidth: Int, viewHeight: Int) {
        if (sampleRate() <= 0) {
            return
        }
        val step = TIME_STEPS.firstOrNull { secondsToPixels(it.toDouble()) >= 60 * density } ?: TIME_STEPS.last()
        var seconds = (pixelsToSeconds(offset) / step).toInt() * step
        while (true) {
            val x = secondsToPixels(seconds.toDouble()) - offset
            if (x >= viewWidth) {
                break
            }
            if (x >= 0) {
                val tick = 6 * density
                canvas.drawLine(x.toFloat(), 0f, x.toFloat(), tick, gridPaint)
                canvas.drawLine(x.toFloat(), viewHeight - tick, x.toFloat(), viewHeight.toFloat(), gridPaint)
                val label = "${seconds / 60}:${(seconds % 60).toString().padStart(2, '0')}"
                canvas.drawText(label, x + 2 * density, tick + textPaint.textSize, textPaint)
            }
            seconds += step
        }
    }

    companion object {
        /** Pixels per frame at each zoom level. */
        private val ZOOM_FACTORS = doubleArrayOf(0.25, 0.5, 1.0, 2.0, 4.0)
        private val TIME_STEPS = intArrayOf(1, 2, 5, 10, 15, 30, 60, 120, 300, 600)
    }
}
