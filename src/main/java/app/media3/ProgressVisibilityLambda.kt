/*
 * A suspend lambda that swaps an image for a progress bar when it runs; create copies both views
 * into a fresh instance bound to the completion, and invoke runs that instance at once.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.media3

import android.widget.ImageView
import android.widget.ProgressBar
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import wg.f0_2

// Hides the image and shows the progress bar.
class ProgressVisibilityLambda(
    private val imageView: ImageView?,
    private val progressBar: ProgressBar?,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<f0_2, Continuation<Unit>, Any?> {
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> = ProgressVisibilityLambda(imageView, progressBar, completion as Continuation<Any?>)

    override fun invoke(p1: f0_2, p2: Continuation<Unit>): Any? {
        val result = create(p1, p2) as ProgressVisibilityLambda
        val unit = Unit
        result.invokeSuspend(Result.success(unit))
        return unit
    }

    /**
     * A failed result is rethrown before any view changes. 4 is INVISIBLE, which keeps the image's
     * layout space, and 0 is VISIBLE; a null view is skipped.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()
        imageView?.setVisibility(4)
        progressBar?.setVisibility(0)
        return Unit
    }
}
