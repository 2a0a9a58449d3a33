package app.coroutines

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * Holds the main-thread dispatcher that UI work is switched to.
 */
object MainDispatcherHolder {
    @JvmField
    val dispatcher: MainCoroutineDispatcher = Dispatchers.Main

    fun getMain(): MainCoroutineDispatcher = dispatcher
}
