/*
 * Glide target that turns a loaded bitmap into a playlist notification, driven by the push payload
 * map. On load, it reads five known keys from the payload. The first key that is present, in a
 * fixed order, picks the key name and value passed to PushOsnFcmService.showPlaylistNotification,
 * along with the channel, tag and bitmap. If none of the five keys is present, nothing is shown
 * and the bitmap is dropped. The payload, service, channel and tag are fixed at construction.
 */
package app.actions2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.at.PushOsnFcmService;

import java.util.Map;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class PushImageTarget extends CustomTarget {
	/**
	 * Values are cast to String when read, so each of the five keys must map to a String or a
	 * ClassCastException follows.
	 */
	public final Map data;
	public final String channelId;
	public final PushOsnFcmService service;
	public final String notificationTag;

	/**
	 * Argument order is map, service, channel id, tag; it differs from the field order, so
	 * swapping the two strings compiles but misroutes them.
	 */
	public PushImageTarget(Map map, PushOsnFcmService pushOsnFcmService, String str, String str2) {
		this.data = map;
		this.service = pushOsnFcmService;
		this.channelId = str;
		this.notificationTag = str2;
	}

	@Override
	public final void onResourceReady(Object obj, Transition transition) {
		// The raw CustomTarget type allows any resource, so the load must be a bitmap request or
		// this cast fails.
		Bitmap bitmap = (Bitmap) obj;
		Map data = this.data;
		String playlistId = (String) data.get("playlist_id");
		String playlistAtlId = (String) data.get("playlist_atl_id");
		String openUrl = (String) data.get("open_url");
		String searchTracks = (String) data.get("search_tracks");
		String searchPlaylists = (String) data.get("search_playlists");
		// Order of precedence: playlist_atl_id, playlist_id, open_url, search_tracks,
		// search_playlists. For example, a payload with both playlist_id and open_url sends
		// "playlist_id".
		if (playlistAtlId != null) {
			PushOsnFcmService.showPlaylistNotification(this.service, "playlist_atl_id", playlistAtlId, this.channelId, this.notificationTag, bitmap);
		} else if (playlistId != null) {
			PushOsnFcmService.showPlaylistNotification(this.service, "playlist_id", playlistId, this.channelId, this.notificationTag, bitmap);
		} else if (openUrl != null) {
			PushOsnFcmService.showPlaylistNotification(this.service, "open_url", openUrl, this.channelId, this.notificationTag, bitmap);
		} else if (searchTracks != null) {
			PushOsnFcmService.showPlaylistNotification(this.service, "search_tracks", searchTracks, this.channelId, this.notificationTag, bitmap);
		} else if (searchPlaylists != null) {
			PushOsnFcmService.showPlaylistNotification(this.service, "search_playlists", searchPlaylists, this.channelId, this.notificationTag, bitmap);
		}
	}

	/**
	 * The bitmap is not stored, so there is nothing to release.
	 */
	@Override
	public final void onLoadCleared(Drawable placeholder) {
	}
}
