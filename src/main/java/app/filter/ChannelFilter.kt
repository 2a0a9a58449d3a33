/*
 * Narrows a MatchSuccess to the matched items whose offsets fall in their own ranges, and falls
 * back when none survive. Mode 0 checks each item's endOffset against its timeRanges; any other
 * mode checks confidence plus the query signature's durationInMs against frequencySkewRanges.
 * Items without ranges or without the value are kept, and an empty or null item list returns the
 * input unchanged.
 */
package app.filter

import app.fallback.MatchFallback
import jalvito.match.MatchSuccess
import jalvito.match.MatchedMediaItem
import app.util.inRange

class ChannelFilter(val mode: Int, fallback: MatchFallback) : (Any?) -> Any? {

    val fallback: (Any?) -> Any? = fallback

    /**
     * The input must be a MatchSuccess and a fallback result must be one too, or the casts throw.
     */
    override fun invoke(p1: Any?): Any? = when (mode) {
        0 -> {
            val source = p1 as MatchSuccess
            val items = source.matchedMediaItems

            if (items.isNullOrEmpty()) {
                source
            } else {

                // Keep items whose end offset lies in one of their time ranges
                val filtered = buildList {
                    items.forEach {
                        if (it.timeRanges().isNotEmpty() && it.endOffset != null) {
                            // An item stays if at least one range holds its endOffset. For
                            // example, endOffset 5 with range 0..10 stays, but with only 20..30 it
                            // is dropped.
                            if (!it.timeRanges().none { range -> it.endOffset!!.inRange(range) })
                                add(it)
                        } else {
                            add(it)
                        }
                    }
                }

                // The new MatchSuccess keeps the original querySignature, and if every item was
                // dropped, the fallback receives the unfiltered source.
                if (filtered.isNotEmpty()) {
                    MatchSuccess(
                        matchedMediaItems = filtered,
                        querySignature = source.querySignature
                    )
                } else {
                    // No match, try fallback
                    fallback(source) as MatchSuccess
                }
            }
        }

        else -> {
            val source = p1 as MatchSuccess
            val items = source.matchedMediaItems

            if (items.isNullOrEmpty()) {
                source
            } else {
                val filtered: List<MatchedMediaItem> = buildList {
                    val spectrum = source.querySignature
                    items.forEach {
                        if (it.frequencySkewRanges().isNotEmpty() && it.confidence != null) {
                            var is_ = false
                            // For example, confidence 2 and durationInMs 3000 give 3002, which is
                            // checked as 3.002; confidence -5000 with 1000 gives -4000, which is
                            // checked unscaled.
                            for (range in it.frequencySkewRanges()) {
                                // Positive offsets are scaled down by 1000 before the range check
                                if ((it.confidence!!.toDouble() + spectrum.durationInMs).let { offset ->
                                        if (offset > 0) offset / 1000 else offset
                                    }.inRange(range)) {
                                    is_ = true
                                    break
                                }
                            }
                            if (is_) {
                                add(it)
                            }
                        } else {
                            add(it)
                        }
                    }
                }

                if (filtered.isNotEmpty()) {
                    MatchSuccess(
                        matchedMediaItems = filtered,
                        querySignature = source.querySignature
                    )
                } else {
                    fallback(source) as MatchSuccess
                }
            }
        }
    }
}
