package com.torderio.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Replacement for the pager tab strip library the SDK was built with (the served one lacks the
 * setters called here). One tab per page of a ViewPager, titled by the adapter's getPageTitle; a
 * tap selects that page. A thin line runs under the whole strip and a thicker one, in the text
 * colour, under the selected tab. setGravity (LinearLayout's) places the tabs in the strip.
 */
public class PagerSlidingTabStrip extends LinearLayout implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint();
    private final float density;
    private ViewPager pager;
    private int selected;
    private int textColor = Color.DKGRAY;
    private int underlineColor = 0x1A000000;

    public PagerSlidingTabStrip(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabs();
    }

    public void setUnderlineColor(int color) {
        underlineColor = color;
        invalidate();
    }

    /**
     * Builds the tabs from the pager's current adapter, so it is called after ViewPager.setAdapter.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(this);
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int padding = (int) (16 * density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(14);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        selected = pager.getCurrentItem();
        updateTabs();
    }

    /**
     * The selected tab shows the text colour in full, the others faded.
     */
    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            int alpha = i == selected ? 0xFF : 0x99;
            ((TextView) getChildAt(i)).setTextColor((textColor & 0x00FFFFFF) | (alpha << 24));
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int height = getHeight();
        paint.setColor(underlineColor);
        canvas.drawRect(0, height - 2 * density, getWidth(), height, paint);
        View tab = getChildAt(selected);
        if (tab != null) {
            paint.setColor(textColor);
            canvas.drawRect(tab.getLeft(), height - 3 * density, tab.getRight(), height, paint);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selected = position;
        updateTabs();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
