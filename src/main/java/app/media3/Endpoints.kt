package app.media3

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Address of the video, playlist and album searches (the query is appended). Read from the
 * app's remote configuration under "Endpoints.searchUrl" on every use; "" when it is not set.
 */
object Endpoints {
    val searchUrl: String get() = FirebaseRemoteConfig.getInstance().getString("Endpoints.searchUrl")
}
