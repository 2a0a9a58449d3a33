/*
 * Wraps a shader brush and an alpha as a text foreground style whose solid color is always
 * unspecified.
 */
package app.brush

import graphics.Brush
import graphics.Color
import graphics.ShaderBrush

internal data class BrushStyle(val value: ShaderBrush, override val alpha: Float) : TextForegroundStyle {

    override val color: Color get() = Color.Unspecified

    override val brush: Brush get() = value
}
