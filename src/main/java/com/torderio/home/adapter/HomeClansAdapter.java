/*
 * Shows a list of clans as rows built entirely in code. Each row has a circular avatar, a bold
 * name, a level-and-members line, a join-state icon on the right and a divider. getCount and
 * getItem read straight from the list passed to the constructor. getView builds the view tree only
 * when no recycled row is given and stores its children in a ViewHolder kept as the row's tag. On
 * every call it then binds the clan at that position.
 */
package com.torderio.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torderio.android.data.TordeRioVolley;
import com.torderio.android.entity.Clan;
import com.torderio.android.utility.DeviceUtil;
import com.torderio.android.utility.ResourceUtil;
import com.torderio.android.view.CircularNetworkImageView;
import com.torderio.chat.model.DaoManager;

import java.util.ArrayList;

public class HomeClansAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held as given, not copied, so changes the caller makes to this list show up here once the
	 * view refreshes; getCount and getItem index it directly.
	 */
	private ArrayList<Clan> arrClan;
	private DaoManager daoManager;
	
	/**
	 * Caches the child views of one row so a recycled row can be rebound without searching its
	 * view tree.
	 */
	private class ViewHolder {
		private CircularNetworkImageView imgAvatar;
		private TextView txtName;
		private TextView txtLevel;
		private ImageView imgJoin;
		private View line;
	}

	public HomeClansAdapter(Context context, ArrayList<Clan> data) {
		this.context = context;
		arrClan = data;
		daoManager = DaoManager.getInstance(context);
	}
	
	@Override
	public int getCount() {
		return arrClan.size();
	}

	@Override
	public Clan getItem(int position) {
		return arrClan.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot, not the clan, if the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// Only a fresh row pays for building views; a recycled row skips straight to binding
		// below.
		if (convertView == null) {
			final String COLOR_NAME = "#292f33";
			final String COLOR_FOLLOW = "#8e8e93";
			final String COLOR_LINE = "#e8eaf1";
			
			// Dp values become device pixels; the avatar side also sets the height of both text
			// lines, half of it each.
			int sizeAvatar = DeviceUtil.convertDpToPixel(context, 64F);
			int gap = DeviceUtil.convertDpToPixel(context, 8F);
			
			holder = new ViewHolder();
			
			RelativeLayout base = new RelativeLayout(context);
			base.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			holder.imgAvatar = new CircularNetworkImageView(context);
			// The RelativeLayout rules below refer to the avatar, join icon and name through
			// getId(), so each view gets its id before any rule reads it.
			ResourceUtil.setViewId(holder.imgAvatar);
			holder.imgAvatar.setPadding(gap, gap, gap, gap);
			holder.imgAvatar.setLayoutParams(new RelativeLayout.LayoutParams(sizeAvatar, sizeAvatar));
			// The default image shows while the URL loads and the error image shows if loading
			// fails; both come from the same stored avatar image.
			holder.imgAvatar.setDefaultImageBitmap(ResourceUtil.decodeBitmapFromBase64(daoManager.getImageByName("com_torderio_default_avatar.png")));
			holder.imgAvatar.setErrorImageBitmap(ResourceUtil.decodeBitmapFromBase64(daoManager.getImageByName("com_torderio_default_avatar.png")));

			holder.imgJoin = new ImageView(context);
			ResourceUtil.setViewId(holder.imgJoin);
			RelativeLayout.LayoutParams joinParams = new RelativeLayout.LayoutParams(DeviceUtil.convertDpToPixel(context, 48F), DeviceUtil.convertDpToPixel(context, 32F));
			joinParams.setMargins(0, 0, gap, 0);
			joinParams.addRule(RelativeLayout.CENTER_VERTICAL);
			joinParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			holder.imgJoin.setLayoutParams(joinParams);


			holder.txtName = new TextView(context);
			ResourceUtil.setViewId(holder.txtName);
			holder.txtName.setTextSize(14);
			holder.txtName.setTextColor(Color.parseColor(COLOR_NAME));
			holder.txtName.setTypeface(holder.txtName.getTypeface(), Typeface.BOLD);
			holder.txtName.setGravity(Gravity.BOTTOM);
			// Name and level each take half the avatar height, so a 64 dp avatar gives two 32 dp
			// lines. Bottom gravity sets the name right above the level, and LEFT_OF keeps long
			// names from running under the join icon.
			RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, sizeAvatar / 2);
			nameParams.addRule(RelativeLayout.RIGHT_OF, holder.imgAvatar.getId());
			nameParams.addRule(RelativeLayout.LEFT_OF, holder.imgJoin.getId());
			holder.txtName.setLayoutParams(nameParams);
			
			holder.txtLevel = new TextView(context);
			ResourceUtil.setViewId(holder.txtLevel);
			holder.txtLevel.setTextSize(14);
			holder.txtLevel.setTextColor(Color.parseColor(COLOR_FOLLOW));
			RelativeLayout.LayoutParams txtFollowParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, sizeAvatar / 2);
			txtFollowParams.addRule(RelativeLayout.RIGHT_OF, holder.imgAvatar.getId());
			txtFollowParams.addRule(RelativeLayout.LEFT_OF, holder.imgJoin.getId());
			txtFollowParams.addRule(RelativeLayout.BELOW, holder.txtName.getId());
			holder.txtLevel.setLayoutParams(txtFollowParams);
			
			holder.line = new View(context);
			ResourceUtil.setViewId(holder.line);
			holder.line.setBackgroundColor(Color.parseColor(COLOR_LINE));
			RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtil.convertDpToPixel(context, 1F));
			lineParams.addRule(RelativeLayout.RIGHT_OF, holder.imgAvatar.getId());
			// Starting at the avatar's right edge and aligned to its bottom, the divider runs
			// under the text area only.
			lineParams.addRule(RelativeLayout.ALIGN_BOTTOM, holder.imgAvatar.getId());
			holder.line.setLayoutParams(lineParams);
			
			base.addView(holder.imgAvatar);
			base.addView(holder.imgJoin);
			base.addView(holder.txtName);
			base.addView(holder.txtLevel);
			base.addView(holder.line);
			
			convertView = base;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		Clan clan = getItem(position);
		
		// Set on every bind because a recycled row may still show the previous clan's image.
		holder.imgAvatar.setImageUrl(clan.getImage(), TordeRioVolley.getImageLoader());
		holder.txtName.setText(clan.getName());
		
		// With level 3 and 25 members this reads "Vip 3 - 25 members".
		final String LEVEL_FORMAT = "Vip %1$d - %2$d members";
		holder.txtLevel.setText(String.format(LEVEL_FORMAT, clan.getLevel(), clan.getTotalMember()));
		// Only the exact status "joined" gets the done icon; any other value gets the add icon.
		// Both branches set an image, so a recycled row never keeps the old one.
		if (clan.getMemberStatus().equals("joined"))
			ResourceUtil.setImageBitmap(holder.imgJoin, daoManager, "btn_menu_done.png");
		else
			ResourceUtil.setImageBitmap(holder.imgJoin, daoManager, "btn_menu_add.png");
		
		return convertView;
	}

}
