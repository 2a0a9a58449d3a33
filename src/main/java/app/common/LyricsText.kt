package app.common

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign

/**
 * The lyrics [text] in [color] and [style], scrolled by [scrollState]; [centered] centres each
 * line, otherwise lines start at the left.
 */
@Composable
fun LyricsText(
    text: String,
    scrollState: ScrollState,
    modifier: Modifier,
    color: Color,
    style: TextStyle,
    centered: Boolean
) {
    Text(
        text = text,
        modifier = modifier.verticalScroll(scrollState),
        color = color,
        textAlign = if (centered) TextAlign.Center else TextAlign.Start,
        style = style
    )
}
