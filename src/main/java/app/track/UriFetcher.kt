/*
 * Suspend block that runs FetchAuthorJob for the track's URL on the IO dispatcher and stores the
 * result in the Ref, the kind of Ref the artist openers read as a string.
 */
package app.track

import kotlinx.coroutines.withContext
import app.share.FetchAuthorJob
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class UriFetcher(val ref: Ref.ObjectRef<Any?>, val track: Track) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        ref.element = withContext(Dispatchers.IO, FetchAuthorJob(track.url))
    }
}
