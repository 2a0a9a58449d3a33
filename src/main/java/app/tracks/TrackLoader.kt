package app.tracks

import kotlinx.coroutines.Dispatchers

/**
 * Where the local track loads run: off the main thread, on the IO pool.
 */
object TrackLoader {
    val dispatcher = Dispatchers.IO
}
