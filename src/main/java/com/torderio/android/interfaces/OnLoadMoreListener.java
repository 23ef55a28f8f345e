package com.torderio.android.interfaces;

import android.widget.AbsListView;

/**
 * Asks for the next page when the list shows its last item: once per item count, so a page that
 * is still loading, or one that added nothing, is not asked for again.
 */
public class OnLoadMoreListener implements AbsListView.OnScrollListener {

	public interface LoadMoreListener {
		void onLoadMore();
	}

	private final LoadMoreListener listener;
	private int loadedAtCount = -1;

	public OnLoadMoreListener(LoadMoreListener listener) {
		this.listener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != loadedAtCount) {
			loadedAtCount = totalItemCount;
			listener.onLoadMore();
		}
	}
}
