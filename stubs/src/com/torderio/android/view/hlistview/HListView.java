package com.torderio.android.view.hlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Stand-in for the horizontal list library's HListView (not served). It lays out every view of its
 * adapter in one row, left to right with dividerWidth pixels between them, scrolls horizontally,
 * rebuilds the row when the adapter's data changes and reports a tapped item with its position and
 * adapter item id. Views of the previous row are passed back to the adapter as convert views.
 */
public class HListView extends AbsHListView {

    private final LinearLayout row;
    private ListAdapter adapter;
    private int dividerWidth;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public HListView(Context context) {
        super(context);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setDividerWidth(int width) {
        dividerWidth = width;
        fillRow();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillRow();
    }

    private void fillRow() {
        View[] old = new View[row.getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = row.getChildAt(i);
        }
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View item = adapter.getView(i, i < old.length ? old[i] : null, row);
            ViewGroup.LayoutParams params = item.getLayoutParams();
            LinearLayout.LayoutParams lp = params == null
                    ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    : new LinearLayout.LayoutParams(params.width, params.height);
            lp.leftMargin = i == 0 ? 0 : dividerWidth;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(item, position, adapter.getItemId(position));
                }
            });
            row.addView(item, lp);
        }
    }
}
