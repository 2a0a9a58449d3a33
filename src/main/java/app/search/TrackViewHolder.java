/*
 * Row holder for one track, with views for artwork, title, artist, dates, length, download state,
 * a playback indicator, a drag handle and action buttons, plus the track's index.
 */
package app.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.at.components.PlaybackIndicatorView;

public final class TrackViewHolder extends BaseViewHolder {
    /**
     * NONE is 0, the same value an int field such as trackIndex holds before it is assigned.
     */
    public static final int NONE = 0x0;
    public int trackIndex;
    public ImageView download;
    public ImageView thumbnail;
    public PlaybackIndicatorView equalizer;
    public View more;
    public View dragHandle;
    public View equalizerBase;
    public View addSimilar;
    public TextView title;
    public TextView artist;
    public TextView bookmarkInfo;
    public TextView date;
    public View lyrics;
    public TextView viewsAndDate;
    public View viewsIcon;
    public TextView length;
    public ProgressBar downloadProgress;

    public TrackViewHolder(View view) {
        super(view);
    }
}
