/*
 * Bottom-sheet callback that keeps MainActivity in step while the sheet is dragged. On every slide
 * it starts a background job, and it applies the equalizer offset unless picture-in-picture is on.
 * It switches the player mode at a 0.2 threshold and either updates bottom margins or pauses ads.
 * When the sheet is expanded, it clears the busy flag and pauses ads.
 */
package app.actions2;

import android.view.View;

import com.at.MainActivity;
import com.at.components.options.Options;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class SheetCallback extends BottomSheetBehavior.BottomSheetCallback {
	public final MainActivity activity;

	public SheetCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSlide(View view, float slideOffset) {
		MainActivity mainActivity = this.activity;
		// Runs on every slide event, so this call must be cheap or must coalesce repeated calls
		// itself.
		mainActivity.launchBackgroundJob();
		if (!Options.pip) {
			PlaybackController.applyEqualizer(mainActivity.getPlayerContainer(false), slideOffset, false);
		}
		// The threshold is strict: an offset of 0.2 gives 0 and non-player mode, while 0.21 gives
		// 1 and player mode.
		float f = slideOffset > 0.2 ? 1.0f : 0.0f;
		mainActivity.brightnessLevel = f;
		mainActivity.setPlayerMode(f == 1.0f);
		// An offset of exactly 0 is the collapsed rest position; any other offset counts as moving
		// or open, and both paths skip their work while isBusy is set.
		if (slideOffset == 0.0f) {
			if (!mainActivity.isBusy) {
				mainActivity.updateBottomMargins();
			}
		} else if (!mainActivity.isBusy) {
			mainActivity.pauseAds();
		}
		mainActivity.onSheetSlide(slideOffset);
		if (mainActivity.lastOffset != slideOffset) {
			mainActivity.lastOffset = slideOffset;
		}
	}

	@Override
	public final void onStateChanged(View view, int newState) {
		// 3 is BottomSheetBehavior.STATE_EXPANDED; all other states are ignored here.
		if (newState == 3) {
			MainActivity mainActivity = this.activity;
			mainActivity.isBusy = false;
			mainActivity.pauseAds();
		}
	}
}
