package app.track

/** Whether the track has its file on the device: a path or content URI ([Track.isLocal]), or a download's file (after "_T:_"). */
fun Track.isLocalFile(): Boolean = isLocal() || urlId.contains("_T:_")

/** Whether the track is a live stream ([Track.isLive]). */
fun Track.isLiveStream(): Boolean = isLive()

/** Whether the track is a recording ([Track.isRecording]). */
fun Track.isRecording(): Boolean = isRecording

/** The file a local track plays: its url id, the path or content URI. */
val Track.fileName: String
    get() = urlId
