package app.track

/** Whether the track is a file on the device ([Track.isLocal]). */
fun Track.isLocalFile(): Boolean = isLocal()

/** Whether the track is a live stream ([Track.isLive]). */
fun Track.isLiveStream(): Boolean = isLive()

/** Whether the track is a recording ([Track.isRecording]). */
fun Track.isRecording(): Boolean = isRecording

/** The file a local track plays: its url id, the path or content URI. */
val Track.fileName: String
    get() = urlId
