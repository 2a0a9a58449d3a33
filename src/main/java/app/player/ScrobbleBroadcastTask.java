/*
 * Runnable that broadcasts a play-state change for scrobbling apps. It builds an intent carrying
 * the state, the app's title and package, the current track's artist and title when both are
 * present, and the duration when it is positive. It then sends the intent through the application
 * context. ScrobbleLauncher runs it on its own thread.
 */
package app.player;

import android.content.Context;
import android.content.Intent;

import atradio.app.R;

import com.at.player.PlayerService;

import app.core.AppContext;
import app.text.StringUtils;
import app.track.Track;

public final class ScrobbleBroadcastTask implements Runnable {
    public final int playState;
    public final int trackDuration;

    public ScrobbleBroadcastTask(int playState, int trackDuration) {
        this.playState = playState;
        this.trackDuration = trackDuration;
    }

    @Override
    public final void run() {
        Intent intent = new Intent("com.adam.aslfms.notify.playstatechanged");
        intent.putExtra("state", playState);
        // The title falls back to an empty string when no context or text is available, so the
        // app-name extra is present in every broadcast.
        CharSequence appTitle = "";
        Context context = AppContext.context;
        if (context != null) {
            CharSequence text = context.getText(R.string.application_title);
            if (text != null) {
                appTitle = text;
            }
        }
        intent.putExtra("app-name", appTitle);
        intent.putExtra("app-package", "com.atp");
        // An empty track stands in when no service or current track exists, so the field reads
        // below never see a null track.
        Track currentTrack = new Track();
        if (PlayerService.instance != null) {
            Track track = PlayerService.getCurrentTrack();
            if (track != null) {
                currentTrack = track;
            }
        }
        // Artist and title are added together or not at all; if either one is blank, neither is
        // sent.
        if (!StringUtils.isBlank(currentTrack.getTitle()) && !StringUtils.isBlank(currentTrack.getArtist())) {
            intent.putExtra("artist", currentTrack.getArtist());
            intent.putExtra("track", currentTrack.getTitle());
        }
        int duration = trackDuration;
        // A zero or negative duration leaves the duration extra out entirely.
        if (duration > 0) {
            intent.putExtra("duration", duration);
        }
        intent.putExtra("source", "P");
        Context ctx = AppContext.context;
        if (ctx != null) {
            ctx.sendBroadcast(intent);
        }
    }
}
