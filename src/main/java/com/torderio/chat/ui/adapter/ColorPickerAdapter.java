/*
 * Shows each colour string in the list as a 96×48dp swatch. The ImageView is created once per row
 * and cached in a ViewHolder tag. Each bind sets its background to the colour that ColorParser
 * returns for the item string.
 */
package com.torderio.chat.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torderio.chat.commons.ColorParser;
import com.torderio.chat.commons.Util;

import java.util.List;

public class ColorPickerAdapter extends ArrayAdapter<String> {

    private Context context;

    public ColorPickerAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);

        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final String color;

        if (convertView == null) {
            holder = new ViewHolder();

            LinearLayout root = new LinearLayout(context);
            // The root wraps its content, so each cell is exactly the size of the swatch it holds.
            root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
            { // root
                holder.colorView = new ImageView(context);
                // The swatch is 96dp wide and 48dp tall, converted to pixels.
                holder.colorView.setLayoutParams(new LinearLayout.LayoutParams(Util.convertDPToPixels(context, 96), Util.convertDPToPixels(context, 48)));
                holder.colorView.setFocusable(false);

                root.addView(holder.colorView);
            }

            convertView = root;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        color = getItem(position);

        // The colour is applied as the view's background rather than as an image, so it fills the
        // whole 96×48dp area.
        holder.colorView.setBackgroundColor(ColorParser.parseColor(color));

        return convertView;
    }

    private class ViewHolder {
        ImageView colorView;
    }

}
