/*
 * Subclasses OnLoadMoreListener only to give the chat its own nested LoadMoreListener type; the
 * constructor passes the listener straight to the superclass.
 */
package com.torderio.chat.widget;

import com.torderio.android.interfaces.OnLoadMoreListener;

/**
 * The chat lists' name for OnLoadMoreListener.
 */
public class LoadMoreScrollListener extends OnLoadMoreListener {

	public interface LoadMoreListener extends OnLoadMoreListener.LoadMoreListener {
	}

	public LoadMoreScrollListener(LoadMoreListener listener) {
		super(listener);
	}
}
