package app.locale

import java.util.Locale

/**
 * Reads the JVM's default locale again on each call, so later changes to the default are seen.
 */
object DefaultLocaleProvider : () -> Locale {
    override fun invoke(): Locale = Locale.getDefault()
}
