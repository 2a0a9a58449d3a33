package app.sync

import kotlinx.coroutines.CompletableDeferred

/** A deferred value completed from outside (kotlinx.coroutines' CompletableDeferred). */
typealias CompletionTarget = CompletableDeferred<Any?>

/** The implementation side of [CompletionTarget]; the same library type. */
typealias CompletionTargetImpl = CompletableDeferred<Any?>
