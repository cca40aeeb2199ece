/*
 * Requests more pages while a RecyclerView laid out by a LinearLayoutManager scrolls. Each scroll
 * reads the item counts and calls the subclass's onLoadMore once the last item is on screen. It
 * then waits for the item count to grow before it can fire again.
 */
package com.TalviMex.android.examprep.listener;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends
		RecyclerView.OnScrollListener {
	int visibleItemCount, totalItemCount, firstVisibleItem;
	public static String TAG = "EndlessRecyclerOnScrollListener";

	private int previousTotal = 0;
	private boolean loading = true;
	private final int visibleThreshold = 0;
	private int current_page = 1;

	private final LinearLayoutManager mLinearLayoutManager;

	public EndlessRecyclerOnScrollListener(
			LinearLayoutManager linearLayoutManager) {
		this.mLinearLayoutManager = linearLayoutManager;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);

		visibleItemCount = recyclerView.getChildCount();
		totalItemCount = mLinearLayoutManager.getItemCount();
		firstVisibleItem = mLinearLayoutManager
				.findFirstVisibleItemPosition();

		// loading starts true, so the first scroll only records the initial total.
		if (loading) {
			if (totalItemCount > previousTotal) {
				loading = false;
				previousTotal = totalItemCount;
			}
		}
		// Example: 20 items, 6 visible and first at 14 gives 14 <= 14, so current_page becomes 2
		// and onLoadMore(2, 18) runs.
		if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
			current_page++;

			onLoadMore(current_page, firstVisibleItem + 4);
			loading = true;
		}
	}

	public abstract void onLoadMore(int currentPage, int position);

}
