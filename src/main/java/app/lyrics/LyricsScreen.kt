package app.lyrics

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ContentTransform
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import atradio.app.R

/**
 * The lyrics shown in the player: the fragment's text, which slides and fades in when it
 * changes, scrolled along with the playback while auto-scroll is on (the progress updater sets
 * the line reached in [LyricsFragment.scrollPosition]). Below it, buttons open the lyrics editor
 * and search the lyrics of the current track again.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun LyricsScreen(fragment: LyricsFragment) {
    val scrollState = rememberScrollState()
    // Scroll position in px that the text is moved to
    val scrollIndex = remember(calculation = LyricsStateInitializer.indexState) as MutableState<Int>
    // Height in px of the visible part of the text
    val viewHeight = remember(calculation = LyricsStateInitializer.lineState) as MutableState<Int>
    val autoScroll = fragment.autoScroll.value
    val textColor = fragment.textColor.value
    val lineCount = fragment.lineCount.value
    // The line reached is kept in the middle of the view. The scroll range is Int.MAX_VALUE until
    // the text is measured.
    val maxScroll = scrollState.maxValue
    val target = if (lineCount > 0 && maxScroll < Int.MAX_VALUE) {
        val contentHeight = maxScroll + viewHeight.value
        (fragment.scrollPosition.value.toLong() * contentHeight / lineCount -
                ContentTransformSpec.halfHeight(viewHeight.value) as Int).toInt().coerceIn(0, maxScroll)
    } else 0
    if (autoScroll) {
        LaunchedEffect(target) {
            scrollIndex.value = target
            AnimateScrollCoroutine(scrollState, scrollIndex)(this)
        }
    }
    Column(Modifier.fillMaxSize()) {
        AnimatedContent(
            targetState = fragment.lyricsText.value,
            modifier = Modifier.weight(1f).fillMaxWidth(),
            transitionSpec = { ContentTransformSpec.slideAndFade(this) as ContentTransform },
            label = "lyrics"
        ) { lyrics ->
            LyricsAnimatedContent(
                viewHeight,
                scrollState,
                !autoScroll,
                textColor,
                MaterialTheme.typography.bodyLarge
            )(this, lyrics)
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            TextButton(onClick = { LyricsStateInitializer.primaryAction() }) {
                Text(stringResource(R.string.edit_song_lyrics), color = textColor)
            }
            TextButton(onClick = { LyricsStateInitializer.trackAction() }) {
                Text(stringResource(R.string.find_song_lyrics), color = textColor)
            }
        }
    }
}
