package app.search;

import android.view.View;
import android.widget.ProgressBar;

/**
 * Holds one progress row. The progressBar field is null until assigned.
 */
public final class ProgressViewHolder extends BaseViewHolder {
    public ProgressBar progressBar;

    public ProgressViewHolder(View view) {
        super(view);
    }
}
