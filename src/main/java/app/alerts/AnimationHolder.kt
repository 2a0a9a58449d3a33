package app.alerts

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Listening overlay of the recognition screen: rings that grow from the centre and fade out.
 * [animationRunnable] starts it (posted through [animationHandler]); the animator fades the
 * overlay in and the job moves the rings until it is cancelled or the overlay is hidden.
 */
class AnimationHolder(context: Context) : View(context) {
    val animationHandler = Handler(Looper.getMainLooper())
    private var hidden = false
    private var job: Job? = null
    private var animator: ValueAnimator? = null
    private var phase = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 3 * resources.displayMetrics.density
    }

    val animationRunnable = Runnable {
        hidden = false
        job?.cancel()
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 400L
            addUpdateListener { alpha = it.animatedValue as Float }
            start()
        }
        job = CoroutineScope(Dispatchers.Main).launch {
            while (isActive && !hidden) {
                // One ring interval every 1.5 s at about 60 frames a second.
                phase = (phase + 16f / 1500f) % 1f
                invalidate()
                delay(16L)
            }
        }
    }

    init {
        animationHandler.post(animationRunnable)
    }

    fun setHidden(hidden: Boolean) {
        this.hidden = hidden
    }

    fun getJob(): Job? = job

    fun getAnimator(): ValueAnimator? = animator

    fun setAnimator(animator: ValueAnimator?) {
        this.animator = animator
    }

    // A closed screen stops the rings.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        job?.cancel()
        animator?.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (hidden) return
        val cx = width / 2f
        val cy = height / 2f
        val maxRadius = minOf(width, height) / 2f
        // Three rings a third of a cycle apart; each fades as it grows.
        for (i in 0 until 3) {
            val t = (phase + i / 3f) % 1f
            paint.alpha = ((1f - t) * 160).toInt()
            canvas.drawCircle(cx, cy, maxRadius * t, paint)
        }
    }
}
