/*
 * Fetches remote themes from the API. A failed HTTP response, a null body or any thrown error
 * yields an empty list; thrown errors are reported as non-fatal.
 */
package app.themes

import app.actions2.CrashReporter
import com.at.ui.themes.RemoteTheme

class ThemeLoader(
    private val api: ThemeApi
) {
    suspend fun loadThemes(): List<RemoteTheme> {
        return try {
            val response = api.fetchThemes()
            if (response.isSuccessful) response.body() ?: emptyList()
            else emptyList()
        } catch (t: Throwable) {
            CrashReporter.report(t, false)
            emptyList()
        }
    }
}
