package app.windows

/** Hides a window's system bars; one implementation per platform level. */
abstract class WindowHelper {
    /** Hides the bars of the given WindowInsets types (7: status, navigation and caption bars). */
    abstract fun hide(types: Int)

    /** Lets hidden bars come back for a moment when the user swipes from the edge. */
    abstract fun applyBehavior()
}
