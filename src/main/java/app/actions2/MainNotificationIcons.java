package app.actions2;

import android.content.Context;
import android.graphics.drawable.Icon;

import atradio.app.R;

import com.at.MainActivity;

/**
 * Builds pause, play and next icons from drawable resources. Each icon has a Context form and a
 * MainActivity form. The two forms give the same result, because the activity is passed as the
 * Context. A new Icon is made on every call.
 */
public abstract class MainNotificationIcons {
	public static Icon createPauseIcon(Context context) {
		return Icon.createWithResource(context, R.drawable.ic_pause_24);
	}

	/**
	 * Same as createPauseIcon; the activity is used as the Context for loading the resource.
	 */
	public static Icon createPauseIconForActivity(MainActivity activity) {
		return Icon.createWithResource(activity, R.drawable.ic_pause_24);
	}

	public static Icon createPlayIcon(Context context) {
		return Icon.createWithResource(context, R.drawable.ic_play_24);
	}

	public static Icon createPlayIconForActivity(MainActivity activity) {
		return Icon.createWithResource(activity, R.drawable.ic_play_24);
	}

	public static Icon createNextIcon(Context context) {
		return Icon.createWithResource(context, R.drawable.ic_next_24);
	}

	public static Icon createNextIconForActivity(MainActivity activity) {
		return Icon.createWithResource(activity, R.drawable.ic_next_24);
	}
}
