package app.ads

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * The ad placements and pacing, values of the remote configuration.
 */
object TrackInfo {

    /**
     * One configuration a line of "adConfigs", its entries separated by commas: a kind, the
     * configuration's key (for example "la"), the placement name ("." for none), then the networks
     * in order ("a", "o" or "x" followed by the unit id; "_r2" lets the first two swap at random).
     */
    val adConfigs: List<Array<String>>
        get() = FirebaseRemoteConfig.getInstance().getString("adConfigs").lines()
            .filter { it.isNotBlank() }
            .map { line -> line.split(',').map { it.trim() }.toTypedArray() }

    /** Least time between two interstitials, in milliseconds ("adIntervalMs"; 0 when unset). */
    val adIntervalMs: Long
        get() = FirebaseRemoteConfig.getInstance().getString("adIntervalMs").trim().toLongOrNull() ?: 0L
}
