/*
 * Builds each recent-chat row in code: an avatar on the left, a time label on the right, and
 * between them the topic name over its last message. A new row is built only when no view is
 * offered for recycling. Its children are then cached in a ViewHolder tag. Each bind rebinds the
 * texts and image and attaches a click listener that posts a TopicClickEvent, with the topic's id
 * and the type "topic", to the default EventBus.
 */
package com.torderio.chat.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.torderio.chat.commons.ColorParser;
import com.torderio.chat.commons.Util;
import com.torderio.chat.model.Event;
import com.torderio.chat.model.TopicEntity;
import com.torderio.android.data.TordeRioVolley;
import com.torderio.android.view.CircularNetworkImageView;

import java.util.List;

public class RecentChatAdapter extends ArrayAdapter<TopicEntity> {

    private Context context;

    public RecentChatAdapter(Context context, int resource, List<TopicEntity> objects) {
        super(context, resource, objects);

        this.context = context;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final TopicEntity topic;

        if (convertView == null) {
            holder = new ViewHolder();

            RelativeLayout root = new RelativeLayout(context);
            // The row fills the list's width and wraps its height.
            root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            // The background is a selector built from a translucent light blue and transparent, so
            // the row shows press feedback. That works because the row is made clickable further
            // down.
            Util.setViewBackground(root, Util.createButtonColorSelector(context, Color.parseColor("#88C4EEFD"), Color.TRANSPARENT));
            { // root

                holder.avatar = new CircularNetworkImageView(context);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        Util.convertDPToPixels(context, 48), Util.convertDPToPixels(context, 48));
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.leftMargin = Util.convertDPToPixels(context, 8);
                params.rightMargin = Util.convertDPToPixels(context, 8);
                params.topMargin = Util.convertDPToPixels(context, 8);
                params.bottomMargin = Util.convertDPToPixels(context, 8);
                holder.avatar.setLayoutParams(params);
                holder.avatar.setFocusable(false);
                // The avatar gets an id here because the text block is later positioned RIGHT_OF
                // it by that id.
                Util.setViewId(holder.avatar);

                holder.time = new TextView(context);
                RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The time is pinned to the right edge and centred vertically, 8dp from the edge.
                params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params3.addRule(RelativeLayout.CENTER_VERTICAL);
                params3.rightMargin = Util.convertDPToPixels(context, 8);
                holder.time.setLayoutParams(params3);
                // It is grey 12sp text on a single line, ellipsized if it overflows.
                holder.time.setTextColor(ColorParser.parseColor("8E8E93"));
                holder.time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                holder.time.setSingleLine();
                holder.time.setEllipsize(TextUtils.TruncateAt.END);
                // The time also gets an id, which the LEFT_OF rule below uses to keep the text
                // block from running under it.
                Util.setViewId(holder.time);

                holder.textContainer = new LinearLayout(context);
                RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp3.addRule(RelativeLayout.CENTER_VERTICAL);
                // The text block is squeezed between the avatar and the time, so long names and
                // messages are cut by the ellipsis instead of overlapping the time.
                lp3.addRule(RelativeLayout.RIGHT_OF, holder.avatar.getId());
                lp3.addRule(RelativeLayout.LEFT_OF, holder.time.getId());
                lp3.rightMargin = Util.convertDPToPixels(context, 8);
                holder.textContainer.setLayoutParams(lp3);
                holder.textContainer.setOrientation(LinearLayout.VERTICAL);

                holder.topicName = new TextView(context);
                holder.topicName.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // The topic name is black 16sp text on a single line.
                holder.topicName.setTextColor(ColorParser.parseColor("000000"));
                holder.topicName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                holder.topicName.setSingleLine();
                holder.topicName.setEllipsize(TextUtils.TruncateAt.END);

                holder.lastMessage = new TextView(context);
                holder.lastMessage.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // The last message is grey 14sp text, kept to one line with an ellipsis at the
                // end.
                holder.lastMessage.setTextColor(ColorParser.parseColor("8E8E93"));
                holder.lastMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                holder.lastMessage.setSingleLine();
                holder.lastMessage.setEllipsize(TextUtils.TruncateAt.END);

                holder.textContainer.addView(holder.topicName);
                holder.textContainer.addView(holder.lastMessage);
            }

            root.addView(holder.avatar);
            root.addView(holder.textContainer);
            root.addView(holder.time);

            convertView = root;
            // The root is clickable so it takes the pressed state and receives the click listener
            // set during binding.
            convertView.setClickable(true);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        topic = getItem(position);

        // A new listener is set on every bind because it captures this position's topic. A
        // recycled row would otherwise open the topic it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new Event.TopicClickEvent(topic.getTopicId(), "topic"));
            }
        });
        // Setting the URL on every bind replaces the image left from a recycled row, through the
        // shared Volley loader.
        holder.avatar.setImageUrl(topic.getImage(),
                TordeRioVolley.getImageLoader());
        holder.topicName.setText(topic.getName());
        holder.lastMessage.setText(topic.getLastMessage());
        // The topic's stored time first goes through Util.getFullUnixTime, and that result is
        // formatted for display by Util.printChatTime.
        holder.time.setText(Util.printChatTime(Util.getFullUnixTime(topic.getTime())));

        return convertView;
    }

    /**
     * Caches the row's child views so rebinding a recycled row needs no lookups.
     */
    private class ViewHolder {
        CircularNetworkImageView avatar;
        TextView topicName;
        TextView lastMessage;
        TextView time;
        LinearLayout textContainer;
    }

}
