/*
 * Starts LyricsActivity from the given activity, passing the page URL, search query and
 * availability flag as extras, then calls onLyricsOpened when the caller is MainActivity.
 */
package app.lyrics

import android.content.Intent
import androidx.activity.ComponentActivity
import com.at.MainActivity
import com.at.lyrics.LyricsActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Opens [LyricsActivity] with the given lyrics sources.
 */
class LaunchLyricsCoroutine(
    private val activity: ComponentActivity,
    private val url: String,
    private val query: String,
    private val googleAvailable: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.apply {
            // setFlags replaces any earlier flags, so the screen opens in a new task that is left
            // out of the recents list.
            startActivity(Intent(this, LyricsActivity::class.java).apply {
                putExtra("azLyricsUrl", url)
                putExtra("googleLyricsQuery", query)
                putExtra("googleLyricsAvailable", googleAvailable)
            }.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS))
            if (this is MainActivity) onLyricsOpened()
        }
    }
}
