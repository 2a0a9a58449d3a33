package app.search2

import app.media3.AppConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** Address the genre search results' thumbnail names are appended to; a value of the remote configuration. */
val AppConfig.genreThumbnailBaseUrl: Lazy<String>
    get() = lazyOf(FirebaseRemoteConfig.getInstance().getString("genreThumbnailBaseUrl"))

/**
 * Thumbnail address prefix whose 120x90 images are real ones, not the missing-thumbnail image; a
 * value of the remote configuration.
 */
val AppConfig.thumbnailExemptPrefix: Lazy<String>
    get() = lazyOf(FirebaseRemoteConfig.getInstance().getString("thumbnailExemptPrefix"))
