package app.util

import atradio.app.R

/**
 * Placeholder drawables shown while a chart tile's image loads; one is picked at random per bind.
 */
object Placeholders {
    /** For the trending tile. */
    @JvmField val trending = intArrayOf(R.drawable.art1, R.drawable.art2)

    /** For the top charts tile. */
    @JvmField val top = intArrayOf(R.drawable.art2, R.drawable.art3)
}
