package app.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the views of one item row. The fields, including menu, are null until assigned.
 */
public final class ItemViewHolder extends BaseViewHolder {
    public View divider;
    public ImageView artwork;
    public LinearLayout container;
    public TextView titleView;
    public TrackListAdapter menu;

    public ItemViewHolder(View view) {
        super(view);
    }
}
