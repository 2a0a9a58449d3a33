/*
 * Glide target that receives a cover bitmap and passes the outcome to
 * PlaybackNotificationReceiver.loadCover, along with the stored context.
 */
package app.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class ArtworkTarget extends CustomTarget<Bitmap> {
    public final PlaybackNotificationReceiver callback;
    public final Context context;

    public ArtworkTarget(PlaybackNotificationReceiver playbackNotificationReceiver, Context context) {
        // Asks Glide for a 300 by 300 pixel bitmap; changing these numbers changes the resolution
        // of the image handed to loadCover.
        super(300, 300);
        this.callback = playbackNotificationReceiver;
        this.context = context;
    }

    @Override
    public final void onLoadFailed(Drawable drawable) {
        // A failed load still calls loadCover, with a null bitmap, so the receiver hears back on
        // failure as well as success.
        callback.loadCover(context, null);
    }

    @Override
    public final void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        callback.loadCover(context, bitmap);
    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {
    }
}
