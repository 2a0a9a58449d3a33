package app.search;

import android.view.View;
import android.widget.ProgressBar;

/**
 * Holds one progress row. The progress field is null until assigned.
 */
public final class ProgressViewHolder extends BaseViewHolder {
    public ProgressBar progress;

    public ProgressViewHolder(View view) {
        super(view);
    }
}
