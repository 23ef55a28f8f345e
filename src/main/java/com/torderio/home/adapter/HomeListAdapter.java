/*
 * Fills a menu of six fixed entries, each an icon above a caption, from two parallel arrays built
 * once in the constructor. Captions are looked up by key in the language saved in preferences at
 * construction. Icons are loaded by file name on each bind, and index i of texts pairs with index
 * i of icons.
 */
package com.torderio.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torderio.android.utility.DeviceUtil;
import com.torderio.android.utility.TordeRioPreferences;
import com.torderio.android.utility.ResourceUtil;
import com.torderio.android.view.SquareLinearLayout;
import com.torderio.chat.model.DaoManager;

public class HomeListAdapter extends BaseAdapter {
	private Context context;
	private DaoManager daoManager;
	private String lang;
	private String[] texts;
	private String[] icons;
	
	private class ViewHolder {
		private ImageView imgIcon;
		private TextView txtText;
	}

	public HomeListAdapter(Context context) {
		this.context = context;
		daoManager = DaoManager.getInstance(context);
		// Read once, so a language change made after construction shows only in a newly created
		// adapter.
		lang = TordeRioPreferences.getInstance().init(context).getCurrentLanguage();
		
		texts = new String[] {
			daoManager.getStringByKey("invite_friends", lang),
			daoManager.getStringByKey("create_new_clan", lang),
			daoManager.getStringByKey("support", lang),
			daoManager.getStringByKey("profile", lang),
			daoManager.getStringByKey("game_details", lang),
			daoManager.getStringByKey("logout", lang)
		};
		
		// Must keep the same order as texts and be at least as long, since getCount uses
		// texts.length and getView indexes icons with the same position.
		icons= new String[] { "ic_invite_friends.png", "ic_create_clan.png", "ic_support.png", "ic_profile.png", "ic_game_info.png", "ic_logout.png"};
	}

	@Override
	public int getCount() {
		return texts.length;
	}

	@Override
	public String getItem(int position) {
		return texts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		
		if (convertView == null) {
			final int SIZE_ICON = DeviceUtil.convertDpToPixel(context, 48F);
			final int PADDING = DeviceUtil.convertDpToPixel(context, 4F);
			
			SquareLinearLayout root = new SquareLinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setGravity(Gravity.CENTER);
			ResourceUtil.setViewBackground(root, ResourceUtil.createButtonColorSelector(context, 0, Color.WHITE));
			root.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			holder = new ViewHolder();
			
			holder.imgIcon = new ImageView(context);
			// The icon is a fixed 48 dp square, and the caption sits 4 dp below it through its top
			// padding.
			holder.imgIcon.setLayoutParams(new ViewGroup.LayoutParams(SIZE_ICON, SIZE_ICON));
			holder.txtText = new TextView(context);
			holder.txtText.setTextSize(14);
			holder.txtText.setTextColor(Color.parseColor("#8e8e93"));
			holder.txtText.setPadding(0, PADDING, 0, 0);
			holder.txtText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			root.addView(holder.imgIcon);
			root.addView(holder.txtText);
			
			convertView = root;
			convertView.setTag(holder);
		} else {
			// A recycled cell reuses its holder; both icon and caption are reset below, so nothing
			// from the previous entry remains.
			holder = (ViewHolder)convertView.getTag();
		}
		
		ResourceUtil.setImageBitmap(holder.imgIcon, daoManager, icons[position]);
		holder.txtText.setText(texts[position]);
		
		return convertView;
	}
}
