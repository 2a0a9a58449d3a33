package app.actions2

import atradio.app.R

/**
 * Artwork shown in place of an ad or a picture that can't be shown; callers pick one at random.
 */
object DefaultArt {
    @JvmField val images = listOf(R.drawable.art1, R.drawable.art2, R.drawable.art3)
}
