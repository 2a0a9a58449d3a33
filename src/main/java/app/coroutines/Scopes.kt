package app.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

object Scopes {
    /**
     * A new scope on the given context; a Job is added when the context has none.
     */
    fun create(context: CoroutineContext): CoroutineScope = CoroutineScope(context)
}
