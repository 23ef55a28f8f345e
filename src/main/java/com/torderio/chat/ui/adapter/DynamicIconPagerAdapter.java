package com.torderio.chat.ui.adapter;

/**
 * Pager adapter contract in which each page shows an icon loaded from a URL.
 */
public interface DynamicIconPagerAdapter {

    /**
     * Return the url to the icon for a particular page
     */
    public abstract String getIconUrl(int index);

    /**
     * Return the number of pages in the adapter.
     */
    public abstract int getCount();
}
