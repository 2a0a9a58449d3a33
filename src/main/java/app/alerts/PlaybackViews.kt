package app.alerts

import com.at.MainActivity

/** With the screen on, the player shows the current track again ([MainActivity.showControls]). */
fun MainActivity.showAudioControls() {
    showControls()
}
