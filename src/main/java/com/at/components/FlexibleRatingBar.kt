/*
 * Draws a RatingBar's stars by hand as paths: n-pointed stars, or circles when the point count is
 * 0. Every star is filled through a bitmap shader spanning the whole view, and outlined in a
 * per-star stroke color. The shader's bitmap paints the share of the width covered by the rating
 * in a start color and the rest in an end color. init reads colors, point count, rotation and
 * stroke width once from styled attributes. onMeasure sizes the view at 50 dp per star and derives
 * the star radius; onDraw rebuilds the path from that radius and draws one copy centred in each
 * equal-width slot.
 */
package com.at.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.RatingBar
import app.actions2.ThemeAttrs
import kotlin.math.min

class FlexibleRatingBar(context: Context, attrs: AttributeSet?) : RatingBar(context, attrs) {
    private val fillPaint: Paint
    private val strokePaint: Paint
    /**
     * Set by onMeasure, so it is 0 until the first measure pass.
     */
    private var radius = 0f
    private var starPath: Path
    private var bounds: RectF
    private var filledColor: Int

    private var emptyColor:Int
    private var pressedColor:Int
    private var ratingStartColor: Int
    private var ratingEndColor = 0
    private var pressedStartColor: Int
    private var pressedEndColor = 0
    private var rotation = 0
    private var pointCount = 0
    private val transformMatrix: Matrix
    /**
     * Divides the outer vertex radius to give the inner one.
     */
    private val innerRatio = 2.2f
    private var strokeWidth = 0
    private var density: Float
    private var ratingBitmap: Bitmap? = null

    /**
     * Builds a view-sized bitmap split at filledCount pixels. Example: rating 2.5, width 500 and 5
     * stars give 250 px of startColor followed by 250 px of endColor. With nothing filled, or the
     * whole width filled, the bitmap is a single color. Width and height must be above zero,
     * because Bitmap.createBitmap rejects zero sizes.
     */
    fun createRatingShader(startColor: Int, endColor: Int): BitmapShader {
        val filledCount = (rating * width / numStars).toInt()

        val config = Bitmap.Config.ARGB_8888
        if (filledCount > 0 && width - filledCount > 0) {
            val bitmap = Bitmap.createBitmap(filledCount, height, config)
            bitmap.eraseColor(startColor)
            val emptyBitmap = Bitmap.createBitmap(width - filledCount, height, config)
            emptyBitmap.eraseColor(endColor)
            ratingBitmap = Bitmap.createBitmap(bitmap.width + emptyBitmap.width, bitmap.height, config)
            ratingBitmap?.let { combined ->
                val canvas = Canvas(combined)
                canvas.drawBitmap(bitmap, 0f, 0f, null)
                canvas.drawBitmap(emptyBitmap,
                    bitmap.width.toFloat(),
                    0f, null)
            }
            ratingBitmap = ratingBitmap
        } else {
            ratingBitmap = Bitmap.createBitmap(width, height, config)
            ratingBitmap?.eraseColor(if (filledCount > 0) startColor else endColor)
        }

        // The bitmap matches the view's size and the shader works in canvas coordinates, so each
        // star takes the colors found at its own position. This is how a partly filled star is
        // split.
        return BitmapShader(ratingBitmap!!, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    }

    /**
     * Both shaders are rebuilt on every draw so they follow the current rating and size; isPressed
     * picks which one is used.
     */
    protected override fun onDraw(canvas: Canvas) {
        val ratingShader = createRatingShader(ratingStartColor, ratingEndColor)
        val pressedShader = createRatingShader(pressedStartColor, pressedEndColor)

        fillPaint.shader = if (isPressed) pressedShader else ratingShader

        // The path is cleared and rebuilt on every draw, so the rotation transform and the
        // per-star offsets below never pile up across frames.
        starPath.rewind()
        val outerRadius = radius
        if (pointCount == 0) {
            // Here the radius acts as a diameter, giving a circle inside the box from (0,0) to
            // (radius,radius).
            starPath.addOval(RectF(0f, 0f, outerRadius, outerRadius), Path.Direction.CW)
            starPath.close()
        } else {
            // With radius 40, the outer vertices lie 20 from the centre and the inner ones
            // 40/2/2.2 ≈ 9.09. With 5 points, rot is 72° and inner vertices sit 36° between outer
            // ones.
            val innerRadius = radius / 2 / innerRatio
            val halfRadius = outerRadius / 2
            val rot: Float = Math.toRadians((360.0f / pointCount).toDouble()).toFloat()
            val halfRot = rot / 2f
            starPath.fillType = Path.FillType.EVEN_ODD
            starPath.moveTo(halfRadius, 0f)
            var i = 0.0
            // Starts at the top point (halfRadius, 0). Each pass adds one outer vertex and then
            // the following inner vertex, moving by rot until a full turn is done.
            while (i < (Math.PI * 2).toFloat()) {
                starPath.lineTo((halfRadius - halfRadius * Math.sin(i)).toFloat(),
                    (halfRadius - halfRadius * Math.cos(i)).toFloat()
                )
                starPath.lineTo(
                    (halfRadius - innerRadius * Math.sin(i + halfRot)).toFloat(),
                    (halfRadius - innerRadius * Math.cos(i + halfRot)).toFloat()
                )
                i += rot.toDouble()
            }
            starPath.close()
        }

        var maxValue: Float
        var scale: Float
        // Scales the path so its larger side becomes outerRadius/1.15, then rotates it about the
        // origin. Example: a 40 px bounds with outerRadius 40 gives scale ≈ 0.87. The position
        // does not matter, since each star is re-centred below.
        if (rotation != 0) {
            starPath.computeBounds(bounds, true)
            maxValue = Math.max(bounds.height(), bounds.width())
            scale = outerRadius / (maxValue * 1.15f)
            transformMatrix.setScale(scale, scale)
            transformMatrix.preRotate(rotation.toFloat())
            starPath.transform(transformMatrix)
        }

        val starCount = numStars
        var i = 0
        while (i < starCount) {
            // Stroke color priority: pressed first, then filled for stars whose index is below the
            // rating, otherwise empty. Rating 2.5 therefore outlines stars 0, 1 and 2 as filled.
            val colorFill = when{
                (isPressed) -> pressedColor
                (i < rating) -> filledColor
                else -> emptyColor
            }
            strokePaint.color = colorFill

            starPath.computeBounds(bounds, true)
            // Moves the path's centre to the middle of slot i. Example: width 500 and 5 stars give
            // centres at 50, 150, 250, 350 and 450, each at half the height.
            starPath.offset(width * (i + 0.5f) / starCount - bounds.centerX(),
                height / 2 - bounds.centerY())
            canvas.drawPath(starPath, fillPaint)
            canvas.drawPath(starPath, strokePaint)
            i++
        }
    }

    @Synchronized
    protected override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Asks for 50 dp per star. When the width mode is UNSPECIFIED, this width is kept as is;
        // AT_MOST caps it and EXACTLY replaces it.
        val desiredWidthPerStar = 50.0f * density
        var desiredWidth = (desiredWidthPerStar * numStars).toInt()
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize= MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)

        when (widthMode) {
            MeasureSpec.AT_MOST -> desiredWidth = min(desiredWidth, widthSize)

            MeasureSpec.EXACTLY -> desiredWidth = widthSize
        }

        // The height defaults to one star's slot width, is capped by that width under AT_MOST, and
        // stays as given under EXACTLY.
        when (heightMode) {
            MeasureSpec.AT_MOST -> heightSize = min(heightSize, desiredWidth / numStars)

            MeasureSpec.EXACTLY -> {
            }
                else ->heightSize = desiredWidth / numStars

        }

        radius = min(heightSize, desiredWidth / numStars).toFloat()
        // A negative value means no stroke width came from attributes. It is then derived once
        // from the first radius; after that it is no longer negative, so later measures keep it.
        if (strokeWidth < 0) {
            strokeWidth = (radius / 15.0f).toInt()
            strokePaint.strokeWidth = strokeWidth.toFloat()
        }

        // Example: density 2, 5 stars, unconstrained: 500 × 100 px, radius 100, stroke 6 (100/15
        // truncated), final radius 100 − 6 − 30 = 64.
        radius = radius - strokeWidth - 30.0f
        setMeasuredDimension(desiredWidth, heightSize)
    }

    init {
        filledColor = Color.rgb(17, 17, 17)
        emptyColor = Color.rgb(97, 97, 97)
        pressedColor = Color.rgb(255, 183, 77)
        ratingStartColor = Color.rgb(255, 152, 0)
        pressedStartColor = Color.rgb(255, 183, 77)
        pointCount = 5
        fillPaint = Paint()
        strokePaint = Paint()
        starPath = Path()
        bounds = RectF()
        transformMatrix = Matrix()
        density = context.resources.displayMetrics.density
        // The attributes are read by position in ThemeAttrs.toolbarAttrs; each index below must
        // match its place in that array.
        val a =
            context.theme.obtainStyledAttributes(attrs, ThemeAttrs.toolbarAttrs, 0, 0)
        try {
            filledColor = a.getInteger(5, Color.rgb(17, 17, 17))
            emptyColor = a.getInteger(4, Color.rgb(97, 97, 97))
            pressedColor = a.getInteger(6, Color.rgb(255, 183, 77))
            ratingStartColor = a.getInteger(1, Color.rgb(255, 152, 0))
            // The end colors default to 0, which is fully transparent, so by default the unrated
            // part of a star's fill shows nothing.
            ratingEndColor = a.getInteger(0, 0)
            pressedStartColor = a.getInteger(3, Color.rgb(255, 183, 77))
            pressedEndColor = a.getInteger(2, 0)
            pointCount = a.getInteger(8, 5)
            rotation = a.getInteger(7, 0)
            // -1 serves as the marker telling onMeasure to derive the stroke width from the
            // radius.
            strokeWidth = a.getDimension(9, -1.0f).toInt()
        } finally {
            a.recycle()
        }
        fillPaint.isAntiAlias = true
        strokePaint.strokeWidth = strokeWidth.toFloat()
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeJoin = Paint.Join.ROUND
        strokePaint.isAntiAlias = true
    }
}
