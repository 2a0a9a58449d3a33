/*
 * Row holder for a playlist-style item, with cover art, its base and ad views, a track count and a
 * TrackListAdapter reference.
 */
package app.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder extends BaseViewHolder {
    public View adBase;
    public ImageView coverArt;
    public View coverArtBase;
    public TextView numTracks;
    public TrackListAdapter menu;

    public ItemViewHolder(View view) {
        super(view);
    }
}
