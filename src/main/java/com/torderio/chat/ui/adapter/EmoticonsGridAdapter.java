/*
 * Fills a grid with emoticon strings, each shown as 20sp blue text on a background that changes
 * when pressed. Rows reuse a cached ViewHolder. On each bind the text is set and a new click
 * listener is attached, which posts an EmoticonClickEvent carrying that cell's string to the
 * default EventBus for subscribers to handle.
 */
package com.torderio.chat.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.torderio.chat.commons.ColorParser;
import com.torderio.chat.commons.Util;
import com.torderio.chat.model.Event;

import java.util.List;

public class EmoticonsGridAdapter extends ArrayAdapter<String> {

    private Context context;

    public EmoticonsGridAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);

        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final String emo;

        if (convertView == null) {
            holder = new ViewHolder();

            LinearLayout root = new LinearLayout(context);
            root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
            // The background is a colour selector built from a translucent light blue and
            // transparent, giving the cell visible feedback when pressed.
            Util.setViewBackground(root, Util.createButtonColorSelector(context, Color.parseColor("#88C4EEFD"), Color.TRANSPARENT));
            { // root
                holder.emoticon = new TextView(context);
                holder.emoticon.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
                holder.emoticon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                holder.emoticon.setTextColor(ColorParser.parseColor("1d67f1"));

                root.addView(holder.emoticon);
            }

            convertView = root;
            // Making the root clickable lets it enter the pressed state that the selector reacts
            // to.
            convertView.setClickable(true);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        emo = getItem(position);
        holder.emoticon.setText(emo);

        // The listener is replaced on every bind because it captures this position's emo. Without
        // that, a recycled cell would post the string of the item it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new Event.EmoticonClickEvent(emo));
            }
        });

        return convertView;
    }

    private class ViewHolder {
        TextView emoticon;
    }

}
