package app.cutter

import java.io.Serializable

/** What the ringtone cutter opens, passed in its intent as "MediaClassObject". */
class MediaEditParams : Serializable {
    /** Path of the audio file to cut. */
    var path: String? = null
}
