package app.text3;

import android.content.Context;

/**
 * Keeps the application context of the given context, not the context itself.
 */
public final class ApplicationContextHolder {
	public final Context applicationContext;

	public ApplicationContextHolder(Context context) {
		this.applicationContext = context.getApplicationContext();
	}
}
