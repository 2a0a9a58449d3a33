@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.coroutines

import kotlinx.coroutines.Delay
import kotlinx.coroutines.delay
import kotlin.coroutines.CoroutineContext

/** Finds what schedules the timeouts of a coroutine context. */
object LoadTracksBlock {
    /** The context's dispatcher when it can schedule delays, else the library's default one. */
    @JvmStatic
    fun delayOf(context: CoroutineContext): Delay = context.delay
}
