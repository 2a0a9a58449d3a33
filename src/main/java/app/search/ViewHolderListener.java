/*
 * Callback interface through which a row holder asks a listener to start dragging it.
 */
package app.search;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
