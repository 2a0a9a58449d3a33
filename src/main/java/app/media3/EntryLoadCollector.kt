/*
 * Fetches entries for a key page by page, emitting the accumulated result to a flow collector
 * after each page. The first request uses the key, and each later one uses the cursor from the
 * previous page, for as long as that page reports more. A failure emits a failure result with its
 * throwable and ends collection.
 */
package app.media3

import kotlinx.coroutines.flow.FlowCollector

class EntryLoadCollector(
    private val cache: ModelHolder,
    private val key: String,
) {
    suspend fun collect(collector: FlowCollector<SuccessResult2>) {
        var keyWrapper: String? = null
        var hasMore: Boolean = false
        val entries: ArrayList<Any?> = arrayListOf()
        var result: ActionStatusResult1 = x6.o_2.D1(wg.r0_2.c, LoadMetadataLambda(cache, key, null))

        when (result) {
            is FolderViewModel.Retrieve1Result.Failure -> {
                collector.emit(SuccessResult2.DropboxErrorFailure(result.throwable))
                return
            }
            is FolderViewModel.Retrieve1Result.Success -> {
                result.result.apply {
                    entries.addAll(this.entries)
                    keyWrapper = cursor
                    hasMore = this.hasMore
                    // Emits everything gathered so far, not only this page's entries.
                    collector.emit(SuccessResult2(entries))
                }
            }
            else-> return

        }

        if (!hasMore) return
        // The non-null assertion assumes that a page reporting more entries also supplied a
        // cursor.
        val currCursor = keyWrapper!!
        result =
            x6.o_2.D1(wg.r0_2.c, DropboxFetchCoroutine(cache, currCursor, null))
        // Keep requesting follow-up pages with the latest cursor while more entries are reported
        while (true) {
            when (result) {
                is FolderViewModel.Retrieve1Result.Failure -> {
                    collector.emit(SuccessResult2.DropboxErrorFailure(result.throwable))
                    return
                }
                is FolderViewModel.Retrieve1Result.Success -> {
                    result.result.apply {
                        keyWrapper = cursor
                        entries.addAll(this.entries)
                        hasMore = this.hasMore
                        collector.emit(SuccessResult2(entries))
                    }
                }
            }

            // Example: pages of 3, 2 and 4 entries emit lists of 3, 5 and 9 entries, stopping once
            // the third page reports no more.
            if (!hasMore) break

            val newCursor = keyWrapper!!
            result =
                x6.o_2.D1(
                    wg.r0_2.c,
                    DropboxFetchCoroutine(cache, newCursor, null)
                )

        }
    }
}
