/*
 * Long-click listener that swallows the event by returning true, so nothing else handles it.
 */
package app.player;

import android.view.View;

public final class LongClickConsumer implements View.OnLongClickListener {

    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}
