/*
 * Turns device tilt readings into portrait or landscape decisions while a track is active and
 * auto-rotate is on, then schedules an action for each change after a half-second delay.
 * lastOrientation remembers the last band seen, so further readings in the same band post nothing
 * new.
 */
package app.media3;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.at.BaseApplication;

import app.actions.ActionRunnable;
import app.actions2.CrashReporter;
import app.actions2.PlaybackController;
import app.ui4.DispatchRunnable;
import app.util.ResultUtils;

public final class OrientationListener extends OrientationEventListener
{
    public static final int ORIENTATION_UNKNOWN = 0;
    public ScreenOrientation lastOrientation;
    public Handler handler;

    public OrientationListener( final Context context, final int n ) {
        super( context, n );
    }

    @Override
    public void onOrientationChanged( final int n )
    {
        final Context context = BaseApplication.context;
        if( context == null ) {
            return;
        }
        final ContentResolver contentResolver = context.getContentResolver();
        if( contentResolver != null ) {
            try {
                // Reads the system auto-rotate setting, defaulting to 0; any value but 1 ignores
                // the reading, and a failed read is reported and ignored.
                if( Settings.System.getInt( contentResolver, "accelerometer_rotation", 0 ) != 1 ) {
                    return;
                }
            }
            catch( Exception ex ) {
                CrashReporter.report( ex, false, new String[0][0] );
                return;
            }
            // Orientation is tracked only while the current track is active and
            // PlaybackController.isStopRequested is set.
            if( PlaybackController.getCurrentTrack().isActive() && PlaybackController.isStopRequested ) {
                ScreenOrientation lastOrientation;
                // Bands of 30 degrees around 90 and 270 count as landscape: 90 gives
                // LANDSCAPE_REVERSE and 270 gives LANDSCAPE. Angles between bands, such as 40,
                // change nothing, so lastOrientation keeps its value.
                if( ( 75 <= n && n < 106 ) || ( 255 <= n && n < 286 ) ) {
                    if( 255 <= n && n < 286 ) {
                        lastOrientation = ScreenOrientation.LANDSCAPE;
                    }
                    else {
                        lastOrientation = ScreenOrientation.LANDSCAPE_REVERSE;
                    }
                    // A change of band first hands the handler to ResultUtils.clearCallbacks, then
                    // posts a new runnable 500 ms later; with no handler nothing is posted, yet
                    // the new band is still recorded.
                    if( lastOrientation != this.lastOrientation ) {
                        if( handler != null ) {
                            ResultUtils.clearCallbacks( handler );
                        }
                        if( handler != null ) {
                            handler.postDelayed( new DispatchRunnable( n, 8, this ), 500L );
                        }
                    }
                    this.lastOrientation = lastOrientation;
                }
                else if( ( 345 <= n && n < 361 ) || ( n >= 0 && n < 16 ) || ( 165 <= n && n < 196 ) ) {
                    // Angles near 0 or 360 and around 180 all count as PORTRAIT, so upside down is
                    // not told apart from upright.
                    lastOrientation = ScreenOrientation.PORTRAIT;
                    if( lastOrientation != this.lastOrientation ) {
                        if( handler != null ) {
                            ResultUtils.clearCallbacks( handler );
                        }
                        if( handler != null ) {
                            handler.postDelayed( new ActionRunnable( this, 9 ), 500L );
                        }
                    }
                    this.lastOrientation = lastOrientation;
                }
            }
        }
    }


}
