/*
 * Backs a chat message list in which each MessageItem builds its own view and reports its own view
 * type. Stable ids come from a map of item to counter value. updateStableIds renumbers every
 * current item from zero, while addStableIdForDataAtPosition gives one new item the next number
 * and leaves the other ids untouched.
 */
package com.torderio.chat.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.torderio.chat.item.MessageItem;
import com.torderio.chat.item.MessageType;

import java.util.HashMap;
import java.util.List;

public class ConversationAdapter extends ArrayAdapter<MessageItem> {

    /**
     * Keyed by the MessageItem objects themselves, so lookups depend on their equals and hashCode,
     * and items that compare equal share one id.
     */
    private HashMap<MessageItem, Integer> mIdMap = new HashMap<MessageItem, Integer>();

    private int mCounter;

    public ConversationAdapter(Context context, int textViewResourceId,
                               List<MessageItem> objects) {
        super(context, textViewResourceId, objects);
        // Ids are built here so that getItemId finds an entry for every item passed in.
        updateStableIds();
    }

    public void updateStableIds() {
        mIdMap.clear();
        mCounter = 0;
        // For example, three items get ids 0, 1 and 2, and mCounter ends at 3.
        for (int i = 0; i < getCount(); i++) {
            mIdMap.put(getItem(i), mCounter++);
        }
    }

    public void addStableIdForDataAtPosition(int position) {
        // This uses a pre-increment, so after the three-item example the next id is 4. Ids stay
        // unique but may skip numbers.
        mIdMap.put(getItem(position), ++mCounter);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public long getItemId(int i) {
        // The Integer from the map is unboxed into the long id. Every item must already have an
        // entry from one of the two methods above, or unboxing the missing value throws.
        return mIdMap.get(getItem(i));
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public int getViewTypeCount() {
        // There is one view type per MessageType constant, so each item's getViewType must return
        // a value from 0 up to that count minus one.
        return MessageType.values().length;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        return getItem(i).getView(view);
    }

}
