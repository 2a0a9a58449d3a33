/*
 * Supplies one of three values on demand, chosen by kind, and builds a new result on every invoke.
 */
package app.feed2

import app.media3.SecureUtils.decode
import app.actions2.CoroutineBuilders

class ProviderLambda(private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        // Keeps blocked-artist entries that contain a comma and strips every comma from them, so
        // "a,b" becomes "ab".
        0 -> (
            TrackFilter.blockedArtists
                .filter { it.contains(",", false) }
                .map { it.replace(",", "", false) }
        ).toSet()
        1 -> CoroutineBuilders()
        else -> "".decode()
    }

    companion object {
        @JvmField
        val commaSplitter = ProviderLambda(0)
        @JvmField
        val factory = ProviderLambda(1)
        @JvmField
        val blankValue = ProviderLambda(2)
    }
}
