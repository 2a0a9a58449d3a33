/*
 * RecyclerView holder base that adds an initialized flag and a hide step shared by the search
 * list's row holders.
 */
package app.search;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base holder that tracks whether its row is set up and shown.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public boolean initialized;

    public BaseViewHolder(View view) {
        super(view);
    }

    public final void hide() {
        initialized = false;
        // hide clears the flag, marks the view GONE and shrinks its layout params to 0 by 0, so
        // the list reserves no space for the row. A null layout params object is passed back as
        // is.
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        itemView.setVisibility(View.GONE);
        if (initialized) {
            if (layoutParams != null) {
                layoutParams.height = -2;
            }
            if (layoutParams != null) {
                layoutParams.width = -1;
            }
        } else {
            if (layoutParams != null) {
                layoutParams.height = 0;
            }
            if (layoutParams != null) {
                layoutParams.width = 0;
            }
        }
        itemView.setLayoutParams(layoutParams);
    }
}
