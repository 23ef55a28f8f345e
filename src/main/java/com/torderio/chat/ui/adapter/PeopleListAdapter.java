/*
 * Builds each people-list row in code, with a 48dp circular avatar on the left and a vertical
 * stack of name and level/VIP text to its right. A row is built only when no view is offered for
 * recycling. Its children are then kept in a ViewHolder stored as the tag, so a recycled row only
 * has its data rebound. Both labels on the second line are localized through DaoManager in the
 * language read once when the adapter is created.
 */
package com.torderio.chat.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torderio.android.utility.TordeRioPreferences;
import com.torderio.chat.commons.ColorParser;
import com.torderio.chat.commons.Constants;
import com.torderio.chat.commons.Util;
import com.torderio.chat.model.DaoManager;
import com.torderio.chat.model.People;
import com.torderio.android.data.TordeRioVolley;
import com.torderio.android.view.CircularNetworkImageView;

import java.util.List;

public class PeopleListAdapter extends ArrayAdapter<People> {

    private Context context;
    /**
     * Fixed at construction, so a language change made later does not affect this adapter's
     * labels.
     */
    private String language;

    public PeopleListAdapter(Context context, int resource, List<People> objects) {
        super(context, resource, objects);

        this.context = context;
        // The chained call initialises the preferences with this context and then reads the
        // current language.
        language = TordeRioPreferences.getInstance().init(context).getCurrentLanguage();
    }

    /**
     * Silences the lint warning for View.generateViewId, which is reached only on API 17 or newer.
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final People people;

        // With no recyclable view, the full row is created. Otherwise the cached holder is read
        // from the tag that this branch set on an earlier call.
        if (convertView == null) {
            holder = new ViewHolder();

            RelativeLayout root = new RelativeLayout(context);
            // The row fills the list's width and wraps its height, using AbsListView params
            // because it is the list's direct child.
            root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            // Keeps focus and touches on the row itself instead of its avatar or text children.
            root.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

            { // root
                holder.avatar = new CircularNetworkImageView(context);
                RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                        Util.convertDPToPixels(context, 48), Util.convertDPToPixels(context, 48));
                lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp1.addRule(RelativeLayout.CENTER_VERTICAL);
                lp1.leftMargin = Util.convertDPToPixels(context, 8);
                lp1.rightMargin = Util.convertDPToPixels(context, 8);
                lp1.topMargin = Util.convertDPToPixels(context, 8);
                lp1.bottomMargin = Util.convertDPToPixels(context, 8);
                holder.avatar.setLayoutParams(lp1);
                holder.avatar.setFocusable(false);
                holder.avatar.setFocusableInTouchMode(false);
                // View.generateViewId is only available from API 17, so earlier versions use
                // Util's generator. The avatar needs an id before lp2 refers to it.
                if (Constants.API >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    holder.avatar.setId(View.generateViewId());
                } else {
                    holder.avatar.setId(Util.generateViewId());
                }

                holder.textContainer = new LinearLayout(context);
                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp2.addRule(RelativeLayout.CENTER_VERTICAL);
                // The text block sits right of the avatar by id and fills the rest of the width,
                // less an 8dp right margin.
                lp2.addRule(RelativeLayout.RIGHT_OF, holder.avatar.getId());
                lp2.rightMargin = Util.convertDPToPixels(context, 8);
                holder.textContainer.setLayoutParams(lp2);
                holder.textContainer.setOrientation(LinearLayout.VERTICAL);

                holder.displayName = new TextView(context);
                holder.displayName.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // The name is black 16sp text on one line, with an ellipsis at the end when it
                // overflows.
                holder.displayName.setTextColor(ColorParser.parseColor("000000"));
                holder.displayName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                holder.displayName.setSingleLine();
                holder.displayName.setEllipsize(TextUtils.TruncateAt.END);

                holder.level = new TextView(context);
                holder.level.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // The secondary line is grey 14sp text, also limited to one line.
                holder.level.setTextColor(ColorParser.parseColor("8E8E93"));
                holder.level.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                holder.level.setSingleLine();
                holder.level.setEllipsize(TextUtils.TruncateAt.END);

                holder.textContainer.addView(holder.displayName);
                holder.textContainer.addView(holder.level);
            }

            root.addView(holder.avatar);
            root.addView(holder.textContainer);

            convertView = root;
            // The tag carries the holder so later binds can reuse these views.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        people = getItem(position);

        // Setting the URL on every bind swaps a recycled row's avatar for this person's image
        // through the shared image loader.
        holder.avatar.setImageUrl(people.getAvatar(),
                TordeRioVolley.getImageLoader());
        holder.displayName.setText(people.getName());
        // Joins the level label and level, a " - " separator, the VIP label, a colon and the VIP
        // value. For example, labels L and V with level 5 and VIP 2 give "L5 - V:2".
        holder.level.setText(DaoManager.getInstance(context).getStringByKey("level", language)+ people.getLevel()
                +" - " + DaoManager.getInstance(context).getStringByKey("vip", language)+":" + people.getVip());

        return convertView;
    }

    /**
     * References to one row's child views, built once and then reused.
     */
    private class ViewHolder {
        CircularNetworkImageView avatar;
        TextView displayName;
        TextView level;
        LinearLayout textContainer;
    }

}
