/*
 * Defers a `fetchInternal` call for one path until invoked.
 */
package app.media3

class ResolvePathLambda(private val networkHelper: NetworkHelper, private val path: String) {
    suspend operator fun invoke() = networkHelper.fetchInternal(null, path, false, null)
}
