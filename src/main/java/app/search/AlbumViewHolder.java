package app.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds the views of one album row. The fields are not set in the constructor, so each stays null
 * until assigned.
 */
public final class AlbumViewHolder extends BaseViewHolder {
    public View divider;
    public RelativeLayout leftContainer;
    public RelativeLayout rightContainer;
    public TextView titleView;
    public ImageView iconView;

    public AlbumViewHolder(View view) {
        super(view);
    }
}
