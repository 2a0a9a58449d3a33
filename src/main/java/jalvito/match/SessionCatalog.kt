package jalvito.match

import com.shazam.jalvito.DeveloperTokenProvider
import java.util.Locale

/**
 * The recognition service's catalog, asked in [locale]; [durationMs] is how much audio a one-shot
 * recognition records.
 */
class SessionCatalog(val developerTokenProvider: DeveloperTokenProvider, val locale: Locale) : Catalog {
    val durationMs: Long = 8000L
}
