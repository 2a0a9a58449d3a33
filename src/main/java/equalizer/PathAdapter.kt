package equalizer

import atradio.app.R

/**
 * Names of the device's ten built-in equalizer presets, in the order of their level sets in
 * EqActivity.applyPresetBands: normal, classical, dance, flat, folk, heavy metal, hip hop, jazz,
 * pop and rock.
 */
object PathAdapter {
    @JvmField
    val genreStringIds: IntArray? = intArrayOf(
        R.string.eq_normal,
        R.string.genre_classical,
        R.string.genre_dance_music,
        R.string.eq_flat,
        R.string.genre_folk,
        R.string.genre_heavy_metal,
        R.string.genre_hip_hop,
        R.string.genre_jazz,
        R.string.genre_pop,
        R.string.genre_rock
    )
}
