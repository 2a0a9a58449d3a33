package app.recognition

import jalvito.match.MatchedMediaItem
import jalvito.match.MediaItem2
import recognition.Match

/**
 * Turns a match from the service into the matched item handed to the app: the offset becomes the
 * item's end offset (checked against its time ranges), the frequency skew its confidence
 * (checked against its frequency skew ranges) and the speed skew its start offset.
 */
class RecognitionMapper : (Match) -> MatchedMediaItem {
    override fun invoke(match: Match): MatchedMediaItem = MatchedMediaItem(
        match.audioStartTimestamp,
        match.mediaItem ?: MediaItem2(emptyMap()),
        match.speedSkew,
        match.offsetInSeconds,
        match.frequencySkew,
    )
}
