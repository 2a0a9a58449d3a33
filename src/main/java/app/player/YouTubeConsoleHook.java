/*
 * WebChromeClient that watches page console output for a configured marker. When the marker
 * appears, it asks the player service to show a dialog offering to open the current track's link.
 */
package app.player;

import android.webkit.WebChromeClient;

import atradio.app.R;

import com.at.player.PlayerService;

import app.media3.ResourceKeys;
import app.media3.YoutubeConfig;
import app.text.StringUtils;
import app.track.Track;

public final class YouTubeConsoleHook extends WebChromeClient {
    @Override
    public final void onConsoleMessage(String message, int lineNumber, String sourceID) {
        if (message != null && StringUtils.contains(message, (String) YoutubeConfig.consoleMessageMarker.getValue(), false)) {
            Track track;
            String urlId;
            // If the service, the track or its URL id is missing, urlId is left empty and the link
            // is just the cached prefix.
            if (PlayerService.instance == null || (track = PlayerService.getCurrentTrack()) == null || (urlId = track.getUrlId()) == null) {
                urlId = "";
            }
            PlayerService playerService = PlayerService.instance;
            if (playerService != null) {
                playerService.showLinkDialog(R.string.watch_on_youtube_question,
                        ResourceKeys.getCachedString() + urlId);
            }
        }
        // Every message, matched or not, is still passed to the default handler.
        super.onConsoleMessage(message, lineNumber, sourceID);
    }
}
