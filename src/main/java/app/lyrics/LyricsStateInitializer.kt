/*
 * Zero-argument callable chosen by kind: kinds 0 and 1 return a new integer state starting at 0 on
 * every call, 2 opens the lyrics editor, 3 searches lyrics for the current track from the main
 * activity, and any other kind does nothing; the action kinds return Unit.
 */
package app.lyrics

import androidx.compose.runtime.mutableStateOf
import app.actions2.PlaybackController
import app.util.AppHelpers
import com.at.BaseApplication

class LyricsStateInitializer(
    private val kind: Int
) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> mutableStateOf(0)
        1 -> mutableStateOf(0)
        2 -> {
            AppHelpers.openLyricsEditor()
            Unit
        }
        3 -> {
            AppHelpers.searchLyrics(BaseApplication.mainActivity, PlaybackController.getCurrentTrack())
            Unit
        }
        else -> Unit
    }

    companion object {
        @JvmField
        val indexState = LyricsStateInitializer(0)

        @JvmField
        val lineState = LyricsStateInitializer(1)

        @JvmField
        val primaryAction = LyricsStateInitializer(2)

        @JvmField
        val trackAction = LyricsStateInitializer(3)

        @JvmField
        val emptyAction = LyricsStateInitializer(4)
    }
}
