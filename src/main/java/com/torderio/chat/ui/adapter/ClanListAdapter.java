/*
 * Builds each clan-list row in code, with a 48dp circular avatar on the left and a vertical stack
 * of clan name and member count to its right. A row is built only when the list has no view to
 * recycle. Its child views are then cached in a ViewHolder stored as the row's tag, so a recycled
 * row only has its data rebound. The member line joins a localized label from DaoManager with the
 * clan's member total, in the language read once at construction.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torderio.android.utility.TordeRioPreferences;
import com.torderio.chat.commons.ColorParser;
import com.torderio.chat.commons.Constants;
import com.torderio.chat.commons.Util;
import com.torderio.chat.model.Clan;
import com.torderio.chat.model.DaoManager;
import com.torderio.android.data.TordeRioVolley;
import com.torderio.android.view.CircularNetworkImageView;

import java.util.List;

public class ClanListAdapter extends ArrayAdapter<Clan> {

    private Context context;
    /**
     * Read once in the constructor, so a language change made after this adapter exists is not
     * reflected until a new adapter is created.
     */
    private String language;

    public ClanListAdapter(Context context, int resource, List<Clan> objects) {
        super(context, resource, objects);

        this.context = context;
        // The chained call initialises the preferences with this context before reading the
        // current language from them.
        language = TordeRioPreferences.getInstance().init(context).getCurrentLanguage();
    }

    /**
     * Suppresses the lint warning for View.generateViewId, which runs only behind the API-level
     * check below.
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Clan clan;

        // A null convertView means there is no row to recycle, so the whole tree is built here.
        // Otherwise the holder is read back from the tag, which works only because every row this
        // adapter returns is one built in this branch.
        if (convertView == null) {
            holder = new ViewHolder();

            RelativeLayout root = new RelativeLayout(context);
            // The root is a direct child of the list, so it takes AbsListView params: it fills the
            // width and wraps its height.
            root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            // Blocking descendant focus keeps focus and taps on the row itself rather than on the
            // avatar or text inside it.
            root.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

            {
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
                holder.avatar.setFocusableInTouchMode(false);
                // View.generateViewId exists only from API 17 (JELLY_BEAN_MR1), so older devices
                // use Util's generator instead. Either way the avatar must have an id before the
                // RIGHT_OF rule below refers to it.
                if (Constants.API >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    holder.avatar.setId(View.generateViewId());
                } else {
                    holder.avatar.setId(Util.generateViewId());
                }

                holder.textContainer = new LinearLayout(context);
                RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp3.addRule(RelativeLayout.CENTER_VERTICAL);
                // The text block is laid out right of the avatar by id, so it fills only the width
                // the avatar leaves, less an 8dp right margin.
                lp3.addRule(RelativeLayout.RIGHT_OF, holder.avatar.getId());
                lp3.rightMargin = Util.convertDPToPixels(context, 8);
                holder.textContainer.setLayoutParams(lp3);
                holder.textContainer.setOrientation(LinearLayout.VERTICAL);

                holder.displayName = new TextView(context);
                holder.displayName.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // The name is black 16sp text on a single line, with an ellipsis at the end when
                // it is too long.
                holder.displayName.setTextColor(ColorParser.parseColor("000000"));
                holder.displayName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                holder.displayName.setSingleLine();
                holder.displayName.setEllipsize(TextUtils.TruncateAt.END);

                holder.level = new TextView(context);
                holder.level.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // The secondary line is grey 14sp text, also single-line and ellipsized.
                holder.level.setTextColor(ColorParser.parseColor("8E8E93"));
                holder.level.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                holder.level.setSingleLine();
                holder.level.setEllipsize(TextUtils.TruncateAt.END);

                holder.textContainer.addView(holder.displayName);
                holder.textContainer.addView(holder.level);
            }

            holder.btnJoin = new Button(context);

            root.addView(holder.avatar);
            root.addView(holder.textContainer);

            convertView = root;
            // Storing the holder as the tag lets later calls skip building the views and the
            // layout-param setup.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        clan = getItem(position);

        // The image URL is set on every bind, so a recycled row replaces the previous clan's
        // avatar with this clan's avatar through the shared Volley image loader.
        holder.avatar.setImageUrl(clan.getImage(),
                TordeRioVolley.getImageLoader());
        holder.displayName.setText(clan.getName());
        // The localized label is concatenated directly with the member total and no separator is
        // added. For example, a label "Members " and a total of 12 give "Members 12".
        holder.level.setText(DaoManager.getInstance(context).getStringByKey("members", language)+
                clan.getTotalMember());

        return convertView;
    }

    /**
     * Holds references to one row's child views so rebinding needs no view lookups.
     */
    private class ViewHolder {
        CircularNetworkImageView avatar;
        TextView displayName;
        TextView level;
        LinearLayout textContainer;
        Button btnJoin;
    }

}
