package com.torderio.android.view.hlistview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Stand-in for the horizontal list library's AbsHListView (not served): the base of HListView and
 * the owner of the item LayoutParams.
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {

    public AbsHListView(Context context) {
        super(context);
    }

    /**
     * Size of an item view; HListView keeps the width and height and adds the divider gap.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
