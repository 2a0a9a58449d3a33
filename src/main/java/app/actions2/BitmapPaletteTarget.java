/*
 * Glide target that takes a loaded bitmap and starts palette extraction on it. The palette result
 * goes to a MainActivityListeners bound to the stored activity. Failures are reported without
 * ending the app. No resource is kept, so clearing the load needs no cleanup.
 */
package app.actions2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.at.MainActivity;

import androidx.palette.graphics.Palette;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class BitmapPaletteTarget extends CustomTarget<Bitmap> {
	public final MainActivity activity;

	@Override
	public final void onResourceReady(Bitmap obj, Transition<? super Bitmap> transition) {
		Bitmap bitmap = (Bitmap) obj;
		MainActivity mainActivity = this.activity;

		try {
			// generate with a listener runs asynchronously and hands the palette to
			// MainActivityListeners when done.
			new Palette.Builder(bitmap).generate(new MainActivityListeners(mainActivity));
		} catch (NoSuchMethodError e) {
			CrashReporter.report(e, false, new String[0][]);
		} catch (Exception e2) {
			CrashReporter.report(e2, false, new String[0][]);
		}
	}

	/**
	 * Nothing to release, because the bitmap is only handed to Palette and never stored.
	 */
	@Override
	public final void onLoadCleared(Drawable placeholder) {
	}

	public BitmapPaletteTarget(MainActivity activity) {
		this.activity = activity;
	}
}
