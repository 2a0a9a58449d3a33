/*
 * One callable class with two preset instances: halfHeight divides a number by two, and
 * slideAndFade returns a content transform where new lyrics fade and slide in while old ones fade
 * out and slide down by half their height.
 */
package app.lyrics

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.ui.unit.IntOffset

/**
 * Kind 0 halves a size, kind 1 builds the fade and slide transition of the lyrics content.
 */
@OptIn(ExperimentalAnimationApi::class)
class ContentTransformSpec(private val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = when (kind) {
        0 -> (value as Number).toInt() / 2
        else -> (fadeIn() + slideInVertically(
            animationSpec = spring(stiffness = 400f, visibilityThreshold = IntOffset(1, 1))
        )) togetherWith (fadeOut() + slideOutVertically(
            animationSpec = spring(stiffness = 400f, visibilityThreshold = IntOffset(1, 1)),
            targetOffsetY = { fullHeight -> halfHeight(fullHeight) as Int }
        ))
    }

    companion object {
        @JvmField
        val halfHeight = ContentTransformSpec(0)

        @JvmField
        val slideAndFade = ContentTransformSpec(1)
    }
}
