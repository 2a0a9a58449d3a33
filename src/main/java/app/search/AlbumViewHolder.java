/*
 * Row holder for album-style items, with fallback views, two ad containers and a subscribe label;
 * each view field is null until the creator assigns it.
 */
package app.search;

import android.view.View;
import android.widget.ImageView;
import android.view.ViewGroup;
import android.widget.TextView;

public final class AlbumViewHolder extends BaseViewHolder {
    public View fallbackView;
    public ViewGroup adMobContainer;
    public ViewGroup maxContainer;
    public TextView subscribe;
    public ImageView fallbackImage;

    public AlbumViewHolder(View view) {
        super(view);
    }
}
