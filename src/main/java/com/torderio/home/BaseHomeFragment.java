package com.torderio.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import com.torderio.android.data.TordeRioWS;
import com.torderio.android.utility.DeviceUtil;
import com.torderio.android.utility.ResourceUtil;
import com.torderio.android.utility.TordeRioPreferences;
import com.torderio.chat.model.DaoManager;

/**
 * Base for the leaderboard pages: the web client and string store, and the paging state. A null
 * cursor asks for the first page; count is the size of the last page received.
 */
public class BaseHomeFragment extends Fragment {

	protected Context context;
	protected TordeRioWS ws;
	protected DaoManager daoManager;
	protected String language;
	protected String cursor;
	protected int count;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set here, before onCreateView builds the views with them.
		context = getActivity();
		ws = TordeRioWS.getInstance().initialize(context);
		daoManager = DaoManager.getInstance(context);
		language = TordeRioPreferences.getInstance().init(context).getCurrentLanguage();
	}

	/**
	 * A list header row: the invite icon and the title.
	 */
	protected View getHeaderView(String title) {
		int gap = DeviceUtil.convertDpToPixel(context, 8);
		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		header.setPadding(gap, gap, gap, gap);
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		ImageView imgIcon = new ImageView(context);
		ResourceUtil.setImageBitmap(imgIcon, daoManager, "ic_invite_friends.png");
		int sizeIcon = DeviceUtil.convertDpToPixel(context, 48);
		imgIcon.setLayoutParams(new LinearLayout.LayoutParams(sizeIcon, sizeIcon));

		TextView txtTitle = new TextView(context);
		txtTitle.setText(title);
		txtTitle.setTextSize(14);
		txtTitle.setTextColor(Color.parseColor("#292f33"));
		txtTitle.setPadding(gap, 0, 0, 0);

		header.addView(imgIcon);
		header.addView(txtTitle);
		return header;
	}
}
