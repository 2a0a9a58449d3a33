/*
 * Each invoke returns the style's alpha when type is 0 and the whole style for any other type.
 */
package app.brush

internal class BrushValueProvider(
    val brushStyle: TextForegroundStyle,
    val type: Int
) : Function0<Any> {

    override fun invoke(): Any {
        return when (type) {
            0 -> brushStyle.alpha
            else -> brushStyle
        }
    }
}
