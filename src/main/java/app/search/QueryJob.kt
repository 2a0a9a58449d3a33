/*
 * Returns whatever a FeedRequestTask built with 0, the label and null yields on the IO dispatcher.
 */
package app.search

import kotlinx.coroutines.withContext
import app.feed2.FeedRequestTask
import kotlinx.coroutines.Dispatchers

class QueryJob(val label : String) {
    suspend operator fun invoke(): Any? {
        return withContext(Dispatchers.IO, FeedRequestTask(0, label, null))
    }
}
