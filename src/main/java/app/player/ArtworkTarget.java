package app.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.image.ResourceTransition;
import app.image.SizedTarget;

/**
 * Image target that asks for a 300×300 artwork image and hands the result to the notification
 * receiver.
 */
public final class ArtworkTarget extends SizedTarget {
    public final PlaybackNotificationReceiver callback;
    public final Context context;

    public ArtworkTarget(PlaybackNotificationReceiver playbackNotificationReceiver, Context context) {
        super(300, 300);
        this.callback = playbackNotificationReceiver;
        this.context = context;
    }

    @Override
    public final void onLoadFailed(Drawable drawable) {
        // On failure, loadCover still runs with a null bitmap, so the receiver gets exactly one
        // callback either way.
        callback.loadCover(context, null);
    }

    @Override
    public final void onResourceReady(Object obj, ResourceTransition resourceTransition) {
        // Expects the loader to deliver a Bitmap; any other type throws ClassCastException.
        Bitmap bitmap = (Bitmap) obj;
        callback.loadCover(context, bitmap);
    }
}
