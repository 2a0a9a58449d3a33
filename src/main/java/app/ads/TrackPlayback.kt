package app.ads

import app.actions2.Player
import app.actions2.PlaybackController
import app.track.Track

/** Whether this is the track the player holds and the player is playing. */
fun Track.isPlaying(): Boolean = Player.isPlaying && PlaybackController.getCurrentTrackOrEmpty() === this
