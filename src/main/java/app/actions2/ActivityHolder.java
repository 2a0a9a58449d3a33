/*
 * Holds the main activity given at construction, in a field that never changes.
 */
package app.actions2;

import com.at.MainActivity;

public final class ActivityHolder {
	public final MainActivity activity;

	public ActivityHolder(MainActivity mainActivity) {
		this.activity = mainActivity;
	}
}
