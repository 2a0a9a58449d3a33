package app.actions2

import app.media3.RemoteConfigLauncher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun backgroundTaskCoroutine() {
    // Runs RemoteConfigLauncher on the IO dispatcher, off the calling thread.
    withContext(Dispatchers.IO) {
        RemoteConfigLauncher.run()
    }
}
