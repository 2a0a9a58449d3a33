/*
 * Runnable that restores saved playback state. It copies the captured playlist position, position
 * in milliseconds and shuffle flag into Options, sets three PlaybackController flags, and then
 * asks the main activity, if one exists, to rebuild its playback UI.
 */
package app.player;

import com.at.BaseApplication;
import com.at.MainActivity;
import com.at.components.options.Options;

import app.actions2.PlaybackController;

public final class PlaybackStateSaver implements Runnable {
    public final int playlistPosition;
    public final long positionMs;
    public final boolean shuffle;
    public final boolean keepQueue;
    public final long savedAtMs;

    public PlaybackStateSaver(int playlistPosition, long positionMs, long savedAtMs, boolean shuffle, boolean keepQueue) {
        this.playlistPosition = playlistPosition;
        this.positionMs = positionMs;
        this.shuffle = shuffle;
        this.keepQueue = keepQueue;
        this.savedAtMs = savedAtMs;
    }

    @Override
    public final void run() {
        int playlistPosition = this.playlistPosition;
        long positionMs = this.positionMs;
        boolean shuffle = this.shuffle;
        boolean keepQueue = this.keepQueue;
        long savedAtMs = this.savedAtMs;
        Options options = Options.INSTANCE;
        Options.playlistPosition = playlistPosition;
        Options.positionMs = positionMs;
        Options.shuffle = shuffle;
        // keepQueue is stored as isStopRequested and savedAtMs as lastErrorTime, and isPreparing
        // is forced to true. All of these are written before restorePlaybackUi runs, so anything
        // it reads from them is already updated.
        PlaybackController.isStopRequested = keepQueue;
        PlaybackController.lastErrorTime = savedAtMs;
        PlaybackController.isPreparing = true;
        MainActivity mainActivity = BaseApplication.mainActivity;
        if (mainActivity != null) {
            mainActivity.restorePlaybackUi();
        }
    }
}
