package app.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.at.components.PlaybackIndicatorView;

/**
 * Holds the views of one track row. None of the fields are set by the constructor, so any may be
 * null until the code that binds rows assigns them.
 */
public final class TrackViewHolder extends BaseViewHolder {
    public static final int NONE = 0x0;
    public int position;
    public ImageView artworkView;
    public ImageView statusIcon;
    public PlaybackIndicatorView playbackIndicator;
    public View moreButton;
    public View dragHandle;
    public View rootContainer;
    public View selectionOverlay;
    public TextView titleView;
    public TextView artistView;
    public TextView albumView;
    public TextView yearView;
    public TextView genreView;
    public TextView countView;
    public View swipeBackground;
    public TextView durationView;
    public ProgressBar loadingBar;

    public TrackViewHolder(View view) {
        super(view);
    }
}
