/*
 * Watches bottom-sheet state changes and starts or resumes playback through PlaybackController. On
 * expand, it starts playback and marks the drawer open, but only if a stop was requested and the
 * current track streams. On collapse, it restarts playback if the drawer was marked open and no
 * stop is pending. It then clears that mark and resets the sheet once if the activity was
 * configured.
 */
package app.actions2;

import android.view.View;

import com.at.MainActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class SheetStateListener extends BottomSheetBehavior.BottomSheetCallback {
	public final MainActivity activity;

	public SheetStateListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSlide(View view, float slideOffset) {
	}

	@Override
	public final void onStateChanged(View view, int newState) {
		MainActivity mainActivity = this.activity;
		// 3 is STATE_EXPANDED and 4 is STATE_COLLAPSED; other states, such as dragging, change
		// nothing.
		if (newState != 3) {
			if (newState == 4) {
				if (mainActivity.isDrawerOpen) {
					if (!PlaybackController.isStopRequested) {
						PlaybackController.startPlayback(mainActivity);
					}
				}
				// Cleared after the check above, so the check sees the value set by the last
				// expand.
				mainActivity.isDrawerOpen = false;
				if (mainActivity.isConfigured) {
					mainActivity.resetBottomSheet();
					// Reset at most once per configuration, because the flag is cleared straight
					// after.
					mainActivity.isConfigured = false;
				}
			}
		} else {
			if (PlaybackController.isStopRequested && PlaybackController.isCurrentTrackStreaming()) {
				mainActivity.isDrawerOpen = true;
				PlaybackController.startPlayback(mainActivity);
			} else {
				mainActivity.isDrawerOpen = false;
			}
		}
	}
}
