/*
 * Wraps an anti-aliased TextPaint and remembers the last decoration, draw style and shadow it
 * applied, so each setter skips work when given the same value again. Null arguments leave the
 * paint untouched. Brush and stroke settings go through paintDelegate, which is built around this
 * paint.
 */
package app.text

import android.graphics.Paint
import android.text.TextPaint
import app.brush.m_2
import x0.e_2
import x0.j0_2
import x0.k0_2
import x0.o0_2
import x0.q_2
import z0.h_2
import z0.k_2

class TextPaintDelegate(density: Float) : TextPaint(Paint.ANTI_ALIAS_FLAG) {

    @JvmField
    val paintDelegate: e_2 = e_2(this)

    @JvmField
    var textDecoration: m_2 = m_2.b

    @JvmField
    var drawStyle: h_2? = null

    @JvmField
    var shadow: k0_2 = k0_2.d

    init {
        this.density = density
    }

    /**
     * Applies a brush to this [TextPaint] with the given size and alpha values.
     */
    fun applyBrush(brush: x0.m_2?, size: Long, alpha: Float) {
        // Only two brush cases are applied: an o0_2 whose a is not q_2.h, or a j0_2 when size is
        // not w0.f_2.c; any other non-null brush leaves the paint as it is.
        val shouldApplyBrush = (brush is o0_2 && brush.a != q_2.h) ||
                (brush is j0_2 && size != w0.f_2.c)

        if (shouldApplyBrush) {
            // A NaN alpha keeps the current alpha read from paintDelegate.a, divided by 255 (e.g.
            // 51 gives 0.2); otherwise alpha goes through d_2.u with bounds 0 and 1.
            val newAlpha = if (alpha.isNaN()) {
                paintDelegate.a.alpha / 255f
            } else {
                com.bumptech.glide.d_2.u(alpha, 0f, 1f)
            }
            requireNotNull(brush).a(newAlpha, size, paintDelegate)
            return
        } else if (brush == null) {
            paintDelegate.h(null)
        }
    }

    /**
     * Attaches a draw style to this [TextPaint].
     */
    fun setDrawStyle(style: h_2?) {
        if (style == null) return
        // Repeating the current style does nothing; only z0.j_2.a and k_2 change paint settings,
        // though any other style is still stored.
        if (drawStyle != style) {
            drawStyle = style
            if (style == z0.j_2.a) {
                paintDelegate.l(0)
            } else if (drawStyle is k_2) {
                paintDelegate.l(1)
                val stroke = drawStyle as k_2
                paintDelegate.k(stroke.a)
                paintDelegate.a.strokeMiter = stroke.b
                paintDelegate.j(stroke.d)
                paintDelegate.i(stroke.c)
                paintDelegate.a.pathEffect = null
            }
        }
    }

    /**
     * Attaches a shadow to this [TextPaint].
     */
    fun setShadow(shadow: k0_2?) {
        if (shadow == null) return
        if (this.shadow != shadow) {
            this.shadow = shadow
            if (this.shadow == k0_2.d) {
                clearShadowLayer()
            } else {
                // Android's setShadowLayer removes the shadow for radius 0, so a zero blur becomes
                // Float.MIN_VALUE to keep it drawn; the arguments are radius, dx, dy and color.
                setShadowLayer(
                    if (this.shadow.c == 0f) Float.MIN_VALUE else this.shadow.c,
                    w0.c_2.c(this.shadow.b),
                    w0.c_2.d(this.shadow.b),
                    androidx.compose.ui.graphics.a_2.r(this.shadow.a)
                )
            }
        }
    }

    /**
     * Attaches a text decoration to this [TextPaint].
     */
    fun setTextDecoration(textDecoration: m_2?) {
        if (textDecoration == null) return
        if (this.textDecoration != textDecoration) {
            this.textDecoration = textDecoration
            isUnderlineText = this.textDecoration.a(m_2.c)
            isStrikeThruText = this.textDecoration.a(m_2.d)
        }
    }
}
