/*
 * Runnable that does one of two UI jobs on the main activity, chosen by mode. Mode 0 brings up the
 * player for the current track; any other mode takes the activity's root layout out of the window
 * manager. Both paths do nothing when the activity is missing, destroyed or finishing. The
 * immediate flag means different things in each mode: in mode 0 it skips the background track
 * load, and in the other mode it selects synchronous view removal.
 */
package app.player;

import android.view.View;
import android.view.WindowManager;

import atradio.app.R;

import com.at.BaseApplication;
import com.at.MainActivity;
import com.at.components.options.Options;

import app.actions2.CrashReporter;
import app.actions2.PlaybackController;
import app.actions2.TrackLoadBlock;
import app.media3.MediaUtils;
import app.media3.PermissionHelper;
import app.media3.SecureUtils;
import app.track.Track;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class OverlayDismissTask implements Runnable {
    public final int mode;
    public final boolean immediate;

    public OverlayDismissTask(boolean immediate, int mode) {
        this.mode = mode;
        this.immediate = immediate;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                boolean isSkipping = immediate;
                MainActivity mainActivity = BaseApplication.mainActivity;
                if (mainActivity != null && !mainActivity.isDestroyed() && !mainActivity.isFinishing()) {
                    Track currentTrack = PlaybackController.getCurrentTrack();
                    // The load runs unless immediate is set, or unless the sleep-time check passes
                    // and the track is a station. For example, with immediate false, adjusted true
                    // and a station track, the load is skipped, while a non-station track still
                    // loads.
                    if ((!SecureUtils.isSleepTimeAdjusted() || !currentTrack.isStation()) && !isSkipping) {
                        // Launched in the activity's lifecycle scope on the IO dispatcher, so the
                        // load leaves the calling thread and is cancelled together with the
                        // activity.
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), Dispatchers.getIO(), CoroutineStart.DEFAULT, new TrackLoadBlock(mainActivity, currentTrack));
                    }
                    if (!PlaybackController.isCurrentTrackPlayable() || PlaybackController.isCurrentTrackLocal()) {
                        // The player slides up only when overlay permission is granted or the pip
                        // option is set; otherwise a confirm dialog prompts about drawing
                        // overlays.
                        if (PermissionHelper.hasOverlayPermission(mainActivity) || Options.pip) {
                            mainActivity.slideUpPlayer(false);
                        } else {
                            mainActivity.showConfirmDialog(mainActivity, R.string.draw_overlay_prompt, null);
                        }
                    }
                    MainActivity.pushPendingTrackToPlayer(mainActivity);
                    mainActivity.showControls();
                }
                return;
            }
            default: {
                boolean isSkipping2 = immediate;
                // Held under the shared MediaUtils lock, so checking rootLayout, removing it and
                // clearing it happen as one step for any other code that locks the same object.
                synchronized (MediaUtils.SHARED) {
                    MainActivity mainActivity = BaseApplication.mainActivity;
                    if (mainActivity != null && !mainActivity.isDestroyed() && !mainActivity.isFinishing()) {
                        View view = mainActivity.rootLayout;
                        if (view != null && view.getParent() != null) {
                            WindowManager windowManager = (WindowManager) mainActivity.getSystemService("window");
                            try {
                                // removeViewImmediate detaches the view hierarchy before it
                                // returns, while removeView may complete the detach later.
                                if (isSkipping2) {
                                    if (windowManager != null) {
                                        windowManager.removeViewImmediate(mainActivity.rootLayout);
                                    }
                                } else if (windowManager != null) {
                                    windowManager.removeView(mainActivity.rootLayout);
                                }
                                mainActivity.rootLayout = null;
                            } catch (Exception e) {
                                CrashReporter.report(e, false, new String[][]{});
                            }
                        }
                    }
                }
            }
        }
    }
}
