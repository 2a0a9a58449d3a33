/*
 * Opens an AddToPlaylistDialog for the given track items, bound to the main activity's lifecycle
 * scope and given a RefreshMediaJob for the track. Nothing happens when the activity is null,
 * destroyed or finishing.
 */
package app.actions2

import androidx.lifecycle.lifecycleScope
import app.dialogs.AddToPlaylistDialog
import app.database.TrackItem
import app.track.Track
import app.util.showDialog
import com.at.MainActivity

/**
 * The main activity opening the add to playlist dialog
 */
fun playlistLaunchCoroutine(
    mainActivity: MainActivity?,
    tracks: ArrayList<TrackItem>,
    track: Track,
) {
    mainActivity?.run {
        if (isDestroyed || isFinishing) return@run
        AddToPlaylistDialog(
            lifecycleScope,
            tracks,
            RefreshMediaJob(this, track, null),
        ).showDialog(this, "")
    }
}
