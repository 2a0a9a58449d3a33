/*
 * Keeps the state of one suspended loadCoverArt call in MediaUtils, with fields holding its values
 * and resume point across the suspension.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.media3

import android.content.Context
import app.track.Track
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class MediaSuspendContinuation(
    private val `this$0`: MediaUtils,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var cacheRef: Track? = null
    var appContext: Context? = null
    var block: (() -> Any?)? = null
    var label: Int = 0
    var result: Any? = null

    override fun invokeSuspend(obj: Result<Any?>): Any? {
        this.result = obj
        // The sign bit marks a resume, and loadCoverArt is re-entered with null arguments, so its
        // state must come from these fields.
        this.label = this.label or Int.MIN_VALUE
        return `this$0`.loadCoverArt(null, null, null, null, null, this)
    }
}
