package app.artwork;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid span lookup. Mode 0 gives view type 11 a span of one; any other mode does so for view
 * type 1. All other items span three.
 */
public final class GridSpanLookup extends GridLayoutManager.SpanSizeLookup {

	/**
	 * Returned for the matched view type; every other item gets SPAN_ITEM.
	 */
	private static final int SPAN_DIVIDER = 1;
	private static final int SPAN_ITEM = 3;

	public final int mode;
	public final RecyclerView recyclerView;

	public GridSpanLookup(RecyclerView recyclerView, int mode) {
		super();
		this.mode = mode;
		this.recyclerView = recyclerView;
	}

	@Override
	public int getSpanSize(int position) {
		RecyclerView.Adapter<?> adapter;
		Integer viewType;
		switch (mode) {
			case 0:
				viewType = null;
				// With no adapter the view type is unknown, so the item takes SPAN_ITEM.
				adapter = recyclerView.getAdapter();
				if (adapter != null) viewType = adapter.getItemViewType(position);
				if (viewType != null && viewType.intValue() == 11) return SPAN_DIVIDER;
				return SPAN_ITEM;
			default:
				viewType = null;
				// This mode also accepts a null recyclerView and then returns SPAN_ITEM.
				if (recyclerView != null) {
					adapter = recyclerView.getAdapter();
					if (adapter != null) viewType = adapter.getItemViewType(position);
				}
				if (viewType != null && viewType.intValue() == 1) return SPAN_DIVIDER;
				return SPAN_ITEM;
		}
	}
}
