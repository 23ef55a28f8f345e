/*
 * Shows a list of players as rows built in code: avatar, bold name, a line with the follower count
 * or the "me" text, and a follow button. The signed-in user's id from preferences decides both
 * that line and whether the button shows. getView builds a row only when nothing is recycled and
 * keeps its children in a ViewHolder stored as the tag. It then binds the player at that position,
 * resetting text, image and button visibility on every call.
 */
package com.torderio.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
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
import com.torderio.android.entity.Player;
import com.torderio.android.utility.DeviceUtil;
import com.torderio.android.utility.TordeRioPreferences;
import com.torderio.android.utility.ResourceUtil;
import com.torderio.android.view.CircularNetworkImageView;
import com.torderio.chat.model.DaoManager;

import java.util.ArrayList;

public class HomePlayersAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Player> arrUser;
	private DaoManager daoManager;
	/**
	 * Kept so getView can compare each player's id with the signed-in user's id on every bind.
	 */
	private TordeRioPreferences pref;
	/**
	 * Read once at construction; the "me" and "followers" strings are looked up in this language.
	 */
	private String language;
	
	private class ViewHolder {
		private CircularNetworkImageView imgAvatar;
		private TextView txtName;
		private TextView txtFollow;
		private ImageView imgFollow;
		private View line;
	}

	public HomePlayersAdapter(Context context, ArrayList<Player> data) {
		this.context = context;
		arrUser = data;
		daoManager = DaoManager.getInstance(context);
		pref = TordeRioPreferences.getInstance().init(context);
		language = pref.getCurrentLanguage();
		// Called here so it runs before any getView call asks TordeRioVolley for its image loader.
		TordeRioVolley.init(context);
	}
	
	@Override
	public int getCount() {
		return arrUser.size();
	}

	@Override
	public Player getItem(int position) {
		return arrUser.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so it follows the slot and not the player.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			final String COLOR_NAME = "#292f33";
			final String COLOR_FOLLOW = "#8e8e93";
			final String COLOR_LINE = "#e8eaf1";
			
			int sizeAvatar = DeviceUtil.convertDpToPixel(context, 64F);
			int gap = DeviceUtil.convertDpToPixel(context, 8F);
			
			holder = new ViewHolder();
			
			RelativeLayout base = new RelativeLayout(context);
			base.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			holder.imgAvatar = new CircularNetworkImageView(context);
			// Ids are set before the RelativeLayout rules below read getId(), since the name,
			// count line and divider are placed relative to the avatar and follow button.
			ResourceUtil.setViewId(holder.imgAvatar);
			holder.imgAvatar.setPadding(gap, gap, gap, gap);
			holder.imgAvatar.setLayoutParams(new RelativeLayout.LayoutParams(sizeAvatar, sizeAvatar));
			holder.imgAvatar.setDefaultImageBitmap(ResourceUtil.decodeBitmapFromBase64(daoManager.getImageByName("com_torderio_default_avatar.png")));
			holder.imgAvatar.setErrorImageBitmap(ResourceUtil.decodeBitmapFromBase64(daoManager.getImageByName("com_torderio_default_avatar.png")));

			holder.imgFollow = new ImageView(context);
			ResourceUtil.setViewId(holder.imgFollow);
			RelativeLayout.LayoutParams followParams = new RelativeLayout.LayoutParams(DeviceUtil.convertDpToPixel(context, 48F), DeviceUtil.convertDpToPixel(context, 32F));
			followParams.setMargins(0, 0, gap, 0);
			followParams.addRule(RelativeLayout.CENTER_VERTICAL);
			followParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			holder.imgFollow.setLayoutParams(followParams);


			holder.txtName = new TextView(context);
			ResourceUtil.setViewId(holder.txtName);
			holder.txtName.setTextSize(14);
			holder.txtName.setTextColor(Color.parseColor(COLOR_NAME));
			holder.txtName.setTypeface(holder.txtName.getTypeface(), Typeface.BOLD);
			holder.txtName.setGravity(Gravity.BOTTOM);
			// Both text lines take half the avatar height, so 64 dp gives 32 dp each; the name is
			// bottom-aligned so it sits right above the count line.
			RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, sizeAvatar / 2);
			nameParams.addRule(RelativeLayout.RIGHT_OF, holder.imgAvatar.getId());
			nameParams.addRule(RelativeLayout.LEFT_OF, holder.imgFollow.getId());
			holder.txtName.setLayoutParams(nameParams);
			
			holder.txtFollow = new TextView(context);
			ResourceUtil.setViewId(holder.txtFollow);
			holder.txtFollow.setTextSize(14);
			holder.txtFollow.setTextColor(Color.parseColor(COLOR_FOLLOW));
			RelativeLayout.LayoutParams txtFollowParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, sizeAvatar / 2);
			txtFollowParams.addRule(RelativeLayout.RIGHT_OF, holder.imgAvatar.getId());
			txtFollowParams.addRule(RelativeLayout.LEFT_OF, holder.imgFollow.getId());
			txtFollowParams.addRule(RelativeLayout.BELOW, holder.txtName.getId());
			holder.txtFollow.setLayoutParams(txtFollowParams);
			
			holder.line = new View(context);
			ResourceUtil.setViewId(holder.line);
			holder.line.setBackgroundColor(Color.parseColor(COLOR_LINE));
			// One dp tall, starting right of the avatar and aligned to its bottom, so the divider
			// underlines only the text area.
			RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtil.convertDpToPixel(context, 1F));
			lineParams.addRule(RelativeLayout.RIGHT_OF, holder.imgAvatar.getId());
			lineParams.addRule(RelativeLayout.ALIGN_BOTTOM, holder.imgAvatar.getId());
			holder.line.setLayoutParams(lineParams);
			
			base.addView(holder.imgAvatar);
			base.addView(holder.imgFollow);
			base.addView(holder.txtName);
			base.addView(holder.txtFollow);
			base.addView(holder.line);
			
			convertView = base;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		Player user = getItem(position);
		
		holder.imgAvatar.setImageUrl(user.getAvatar(), TordeRioVolley.getImageLoader());
		holder.txtName.setText(user.getName());
		// The signed-in user's own row shows "me"; any other row shows the count, a space and the
		// localized word, e.g. "12" then "followers".
		if (user.getUserId().equals(pref.getUserId()))
			holder.txtFollow.setText(daoManager.getStringByKey("me", language));
		else
			holder.txtFollow.setText(user.getTotalFollowers() + " " + daoManager.getStringByKey("followers", language));
		
		// The button shows only for a player whose alias id is null or empty and who is not the
		// signed-in user. Otherwise it is made INVISIBLE rather than gone, so it keeps its space
		// and the texts placed LEFT_OF it keep the same width.
		if (TextUtils.isEmpty(user.getAliasId()) && !user.getUserId().equals(pref.getUserId())) {
			// Visibility is set on both branches because a recycled row may have had the button
			// hidden.
			holder.imgFollow.setVisibility(View.VISIBLE);
			
			// Followed players get the followed image and others the follow image, so the button
			// always matches the current player.
			if (user.isFollowed())
				ResourceUtil.setImageBitmap(holder.imgFollow, daoManager, "btn_followed.png");
			else
				ResourceUtil.setImageBitmap(holder.imgFollow, daoManager, "btn_follow.png");
		}
		else 
			holder.imgFollow.setVisibility(View.INVISIBLE);
		return convertView;
	}

}
