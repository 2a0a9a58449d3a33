package app.actions2;

import android.graphics.Bitmap;

import com.at.MainActivity;

import palette.PaletteGenerator;
import target.LoadTarget;
import transition.ResourceTransition;

public final class BitmapPaletteTarget extends LoadTarget {
	public final MainActivity activity;

	@Override
	public final void onResourceReady(Object obj, ResourceTransition transition) {
		Bitmap bitmap = (Bitmap) obj;
		MainActivity mainActivity = this.activity;

		// Palette failures, including a missing method at run time, are reported and swallowed so
		// this callback never throws.
		try {
			new PaletteGenerator(bitmap).generateAsync(new MainActivityListeners(mainActivity));
		} catch (NoSuchMethodError e) {
			CrashReporter.report(e, false, new String[0][]);
		} catch (Exception e2) {
			CrashReporter.report(e2, false, new String[0][]);
		}
	}

	public BitmapPaletteTarget(MainActivity activity) {
		this.activity = activity;
	}
}
