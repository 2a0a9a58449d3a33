/*
 * Draws one lyrics string inside animated content as scrollable text, and writes its measured
 * height into heightState after each layout, where the holder of that state can read it.
 */
package app.lyrics

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

class LyricsAnimatedContent(
    private val heightState: MutableState<Int>,
    private val scrollState: ScrollState,
    private val scrollEnabled: Boolean,
    private val textColor: Color,
    private val textStyle: TextStyle
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, targetLabel: String) {
        // Remembered per heightState, so recomposition keeps the same callback instead of building
        // a new lambda each time.
        val onPositioned: (LayoutCoordinates) -> Unit = remember(heightState) {
            { coordinates -> heightState.value = coordinates.size.height }
        }
        Text(
            text = targetLabel,
            modifier = Modifier
                .onGloballyPositioned(onPositioned)
                .verticalScroll(scrollState, enabled = scrollEnabled)
                .padding(vertical = 16.dp),
            color = textColor,
            textAlign = TextAlign.Start,
            style = textStyle
        )
    }
}
