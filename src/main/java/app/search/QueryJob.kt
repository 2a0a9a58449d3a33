package app.search

import app.actions2.Analytics
import app.feed2.FeedRequestTask
import kotlinx.coroutines.Dispatchers

class QueryJob(val label : String) {
    suspend operator fun invoke(): Any? {
        // Runs the feed request on the IO dispatcher and returns its result unchanged.
        return Analytics.withContext(Dispatchers.IO, FeedRequestTask(0, label, null))
    }
}
