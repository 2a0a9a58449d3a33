/*
 * Lays out children like a LinearLayout and draws a rounded border with 35 px corners. In gradient
 * mode a horizontal three-color gradient stroke is drawn over the children; in solid mode one
 * color fills a rounded rectangle behind them. The three gradient colors come from styled
 * attributes, with resource colors as fallbacks. onSizeChanged rebuilds the gradient for the new
 * width, and updateBorder switches mode and repaints.
 */
package com.at.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.actions2.ThemeAttrs
import atradio.app.R

class GradientBorderLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defaultFlag: Int = 0,
) : LinearLayout(context, attrs, defaultFlag) {
    private val borderPaint: Paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 5f
    }

    private val borderRect = RectF()

    private val startColor: Int

    private val middleColor: Int

    private val endColor: Int

    init {
        val typedArray = context.theme.obtainStyledAttributes(attrs, ThemeAttrs.gradientBorderAttrs, 0, 0)
        try {
            // Attribute index 2 is the start color, index 0 the middle and index 1 the end; the
            // middle and end both fall back to R.color.primary.
            startColor = typedArray.getColor(2, ContextCompat.getColor(context, R.color.light_orange))
            val primaryColor = ContextCompat.getColor(context, R.color.primary)
            middleColor = typedArray.getColor(0, primaryColor)
            endColor = typedArray.getColor(1, primaryColor)
        } finally {
            typedArray.recycle()
        }
    }

    var solid = false

    /**
     * theme is used only as the fill color in solid mode. In gradient mode the gradient spans the
     * current width; a width of 0 before layout is later replaced by onSizeChanged.
     */
    fun updateBorder(theme: Int, solid: Boolean) {
        this.solid = solid
        borderPaint.apply {
            if (solid) {
                shader = null
                color = theme
            } else {
                shader = LinearGradient(
                    0f, 0f, width.toFloat(), 0f,
                    intArrayOf(startColor, middleColor, endColor),
                    null, Shader.TileMode.CLAMP
                )
            }
        }
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        val solid = solid
        val cornerRadius = 35f

        // A fill has no stroke to keep inside the view, so it covers the full bounds. The stroke
        // rectangle is inset by half the stroke width (2.5 px), so the 5 px line stays fully
        // inside the view.
        if (solid) {
            borderRect.set(0f, 0f, width.toFloat(), height.toFloat())
        } else {
            borderRect.set(
                borderPaint.strokeWidth / 2, borderPaint.strokeWidth / 2,
                width - borderPaint.strokeWidth / 2, height - borderPaint.strokeWidth / 2
            )
        }

        // The fill is drawn before the children so they appear on top of it. The stroke is drawn
        // after them so it stays visible over any child that reaches the edge. The style is reset
        // each time because one Paint serves both modes.
        if (solid) {
            borderPaint.style = Paint.Style.FILL
            canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint)
        }
        super.dispatchDraw(canvas)
        if (!solid) {
            borderPaint.style = Paint.Style.STROKE
            canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The gradient runs left to right across the full new width, with the three colors evenly
        // spaced and clamped at the ends.
        borderPaint.shader = LinearGradient(
            0f, 0f, width.toFloat(), 0f,
            intArrayOf(startColor, middleColor, endColor),
            null, Shader.TileMode.CLAMP
        )

        borderRect.set(
            borderPaint.strokeWidth / 2, borderPaint.strokeWidth / 2,
            w - borderPaint.strokeWidth / 2, h - borderPaint.strokeWidth / 2
        )
    }

    companion object {
        const val defaultValue = 0
    }
}
