package app.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of the search controls row: the source chips, the branding image and the
 * no-results panel. The fields are null until the adapter assigns them.
 */
public final class SearchControlsViewHolder extends BaseViewHolder {
    public TextView youtube;
    public TextView youtubeWeb;
    public TextView youtubePlaylistsWeb;
    public TextView download;
    public TextView mySongs;
    public TextView playlists;
    public TextView albums;
    public TextView radio;
    public TextView playingNow;
    public TextView podcasts;
    public ImageView youtubeBranding;
    public View noResults;
    public ImageView mascot;
    public TextView noResultsDetails;

    public SearchControlsViewHolder(View view) {
        super(view);
    }
}
