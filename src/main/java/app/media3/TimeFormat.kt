package app.media3

/** A duration text ("3:25", "1:02:03") read to seconds, and seconds written back as such a text. */
object TimeFormat {

    /** The seconds of [duration], or -1 when it can't be read. */
    fun parseDuration(duration: String): Int = TimeUtils.parseDuration(duration)

    fun formatDuration(seconds: Int): String = TimeUtils.formatSeconds(seconds)
}
