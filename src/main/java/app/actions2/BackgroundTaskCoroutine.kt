package app.actions2

import app.media3.remoteConfigLauncher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun backgroundTaskCoroutine() {
    // Runs remoteConfigLauncher on the IO dispatcher, off the calling thread.
    withContext(Dispatchers.IO) {
        remoteConfigLauncher()
    }
}
