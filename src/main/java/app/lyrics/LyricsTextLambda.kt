/*
 * Holds the arguments for LyricsText and draws it when invoked, so a fixed text, scroll state,
 * modifier, color, style and centering can be passed around as one composable value.
 */
package app.lyrics

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import app.common.LyricsText

class LyricsTextLambda(
    private val text: String,
    private val scrollState: ScrollState,
    private val modifier: Modifier,
    private val color: Color,
    private val style: TextStyle,
    private val centered: Boolean
) {
    @Composable
    operator fun invoke() {
        LyricsText(text, scrollState, modifier, color, style, centered)
    }
}
