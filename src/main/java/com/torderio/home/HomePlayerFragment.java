/*
 * Builds a paged list of game players in code, with a centred spinner, a title row and a ListView
 * whose header row invites friends. onViewCreated binds the adapter to arrPlayer and requests the
 * first page. The response listener appends the parsed players, stores the inherited cursor and
 * count, and reveals the title and list. Scrolling reaches onLoadMore, which requests the next
 * page only if the last page was full. Tapping the header posts an invite event, and tapping a
 * player opens a deep link in the installed app or falls back to the web.
 */
package com.torderio.home;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torderio.android.TordeRioEvent;
import com.torderio.android.entity.Player;
import de.greenrobot.event.EventBus;
import com.torderio.android.interfaces.OnLoadMoreListener;
import com.torderio.android.utility.DeviceUtil;
import com.torderio.android.utility.JSONUtil;
import com.torderio.android.utility.TordeRioLog;
import com.torderio.android.utility.TordeRioPreferences;
import com.torderio.android.utility.ResourceUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torderio.chat.commons.Util;
import com.torderio.home.adapter.HomePlayersAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePlayerFragment extends BaseHomeFragment implements View.OnClickListener,
	AdapterView.OnItemClickListener, OnLoadMoreListener.LoadMoreListener {
	private static final String TAG = HomePlayerFragment.class.getSimpleName();
	/**
	 * Players requested per call; onLoadMore compares the last page's count with this, so a page
	 * of 10 may mean more remain, while a page of 7 stops further requests.
	 */
	private static final int PAGE_SIZE = 10;
	private static final String STATUS = "status";
	private static final String ERROR_CODE = "errorCode";
	private static final String DATA = "data";
	private static final String CURSOR = "cursor";
	private static final String TOTAL = "total";
	private static final String COLOR_TITLE = "#c7c7cc";
	private static final String COLOR_NOTIFY = "#8e8e93";
	private TextView txtTitle;
	private ListView lv;
	private ProgressBar loading;
	private View header;
	private String language;
	/**
	 * Shared with the adapter built in onViewCreated; the response listener appends to this same
	 * list in place and then notifies the adapter, so it must not be replaced by a new list.
	 */
	private ArrayList<Player> arrPlayer;
	private HomePlayersAdapter adapter;

	public static HomePlayerFragment newInstance() {
		HomePlayerFragment fragment = new HomePlayerFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/* Root layout */
		RelativeLayout root = new RelativeLayout(context);
		root.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		/* Loading view */
		loading = new ProgressBar(context, null,
				android.R.attr.progressBarStyleLarge);
		// The spinner stays visible until the success or error listener hides it.
		loading.setIndeterminate(true);
		RelativeLayout.LayoutParams lpLoading = new RelativeLayout.LayoutParams(
				DeviceUtil.convertDpToPixel(context, 24),
				DeviceUtil.convertDpToPixel(context, 24));
		lpLoading.addRule(RelativeLayout.CENTER_IN_PARENT);
		loading.setLayoutParams(lpLoading);
		loading.setVisibility(View.VISIBLE);

		/* Title */
		txtTitle = new TextView(context);
		ResourceUtil.setViewId(txtTitle);
		txtTitle.setTextSize(14);
		txtTitle.setTextColor(Color.parseColor(COLOR_TITLE));
		txtTitle.setGravity(Gravity.CENTER_VERTICAL);
		// The title and list start INVISIBLE, not GONE, so they keep their layout space until a
		// response reveals them.
		txtTitle.setVisibility(View.INVISIBLE);
		txtTitle.setPadding(DeviceUtil.convertDpToPixel(context, 8), 0, 0, 0);
		txtTitle.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, DeviceUtil.convertDpToPixel(
						context, 36)));

		/* Header listview */
		header = getHeaderView(daoManager.getStringByKey("invite_friends",
				language));
		Util.setViewId(header);
		header.setClickable(true);
		header.setOnClickListener(this);

		/* Listview */
		lv = new ListView(context);
		ResourceUtil.setViewId(lv);
		lv.setDivider(null);
		lv.setCacheColorHint(Color.TRANSPARENT);
		// The header is added here, before onViewCreated calls setAdapter, because ListView
		// expects headers to be added before its adapter is set.
		lv.addHeaderView(header);
		lv.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams lpLv = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Places the list under the title by its view id, which depends on the id set on txtTitle
		// above.
		lpLv.addRule(RelativeLayout.BELOW, txtTitle.getId());
		lv.setLayoutParams(lpLv);
		lv.setOnItemClickListener(this);
		// Wraps this fragment as the scroll listener, so scroll events reach onLoadMore below.
		lv.setOnScrollListener(new OnLoadMoreListener(this));

		/* Set view hierarchy */
		root.addView(loading);
		root.addView(txtTitle);
		root.addView(lv);

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		arrPlayer = new ArrayList<Player>();
		adapter = new HomePlayersAdapter(context, arrPlayer);
		lv.setAdapter(adapter);
		// The first request uses whatever cursor value the fragment holds before any response;
		// later pages reuse this same call with the cursor taken from the last response.
		ws.getGamePlayers(TAG, PAGE_SIZE, cursor, getPlayersListener,
				getPlayersErrorListener);
	}

	/**
	 * Handles the first page and every later page alike: parsed players are added to the end of
	 * arrPlayer.
	 */
	private Response.Listener<JSONObject> getPlayersListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			TordeRioLog.i(context, "Get players request success");
			TordeRioLog.d(response.toString());
			loading.setVisibility(View.GONE);
			txtTitle.setVisibility(View.VISIBLE);
			lv.setVisibility(View.VISIBLE);
			// With the defaults false and 0, a response with no status counts as a failure; the
			// views are still revealed, but nothing else changes.
			boolean status = JSONUtil.getBoolean(response, STATUS, false);
			int errorCode = JSONUtil.getInt(response, ERROR_CODE, 0);
			if (status && errorCode == 0) {
				JSONObject jsoData = JSONUtil.getJSONObject(response, DATA);
				String total = JSONUtil.getString(jsoData, TOTAL, "0");
				// The page's own player count, kept for onLoadMore's full-page check.
				count = JSONUtil.getInt(jsoData, "count", 0);
				// Replaces the cursor for the next request; a missing cursor becomes an empty
				// string.
				cursor = JSONUtil.getString(jsoData, CURSOR, "");
				JSONArray jsaPlayer = JSONUtil
						.getJSONArray(jsoData, "players");
				int length = jsaPlayer.length();
				for (int i = 0; i < length; i++) {
					JSONObject jsoPlayer = JSONUtil.getJSONObject(
							jsaPlayer, i);
					Player item = new Player();
					item.setUserId(JSONUtil.getString(jsoPlayer, "userId", ""));
					item.setAliasId(JSONUtil.getString(jsoPlayer, "aliasId",
							""));
					item.setAliasNum(JSONUtil.getString(jsoPlayer, "aliasNum",
							""));
					item.setName(JSONUtil.getString(jsoPlayer, "fullname", ""));
					item.setAvatar(JSONUtil.getString(jsoPlayer, "avatar", ""));
					item.setFollowed(JSONUtil.getBoolean(jsoPlayer, "followed",
							false));
					item.setFollowedMe(JSONUtil.getBoolean(jsoPlayer,
							"followedMe", false));
					item.setTotalFollowers(JSONUtil.getInt(jsoPlayer,
							"totalFollower", 0));
					arrPlayer.add(item);
				}

				// arrPlayer builds up across pages, so this is true only when no page so far has
				// given any player.
				if (arrPlayer.isEmpty()) {
					TextView txtEmpty = new TextView(getActivity());
					txtEmpty.setText(daoManager.getStringByKey(
							"no_player", language));
					txtEmpty.setTextColor(Color
							.parseColor(COLOR_NOTIFY));
					txtEmpty.setGravity(Gravity.CENTER);
					((ViewGroup) lv.getParent()).addView(txtEmpty,
							new ViewGroup.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT));
					// The ListView shows this added view only while its adapter has no items.
					lv.setEmptyView(txtEmpty);
				} else {
					// Shows the server's total, not the size of the list; for example, a total of
					// "37" gives "37 " followed by the localized word for players.
					txtTitle.setText(total + " " + daoManager.getStringByKey("players",
							language));
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	private Response.ErrorListener getPlayersErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			TordeRioLog.i(context, "Get players request error");
			TordeRioLog.d("Request error: " + error.getMessage());
			loading.setVisibility(View.GONE);
			txtTitle.setVisibility(View.VISIBLE);
			lv.setVisibility(View.VISIBLE);
			// On error, a centred message is added to the list's parent and set as the empty view,
			// so it shows while no players are loaded.
			TextView txtEmpty = new TextView(getActivity());
			txtEmpty.setText(daoManager.getStringByKey("request_error",
					language));
			txtEmpty.setTextColor(Color.parseColor(COLOR_NOTIFY));
			txtEmpty.setGravity(Gravity.CENTER);
			((ViewGroup) lv.getParent()).addView(txtEmpty,
					new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
			lv.setEmptyView(txtEmpty);
		}
	};

	@Override
	public void onClick(View v) {
		// The header is matched by its view id.
		if (v.getId() == header.getId()) {
			EventBus.getDefault().post(new TordeRioEvent.InviteUserPlayGame());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// The deep link is used only when the app package named here is installed; otherwise the
		// web page opens.
		if (com.torderio.android.utility.Util.checkAppInstalled(context, "com.appota.torderio")) {
			Player user = (Player) parent.getItemAtPosition(position);
			try {
				String userUri;
				// An alias link is built when aliasId is non-empty, and a user link otherwise.
				// Each value goes through Uri.encode, so a name such as "A & B" becomes
				// "A%20%26%20B" and does not split the query.
				if (!TextUtils.isEmpty(user.getAliasId())) {
					userUri = String
						.format("torderio://alias?aliasId=%1$s&displayName=%2$s&accessToken=%3$s&userId=%4$s",
					Uri.encode(user.getAliasId()), Uri.encode(user.getName()),
					Uri.encode(com.torderio.android.utility.Util.getApiKey(context)), Uri.encode(user.getUserId()));
				} else {
					userUri = String
						.format("torderio://user?userId=%1$s&displayName=%2$s&accessToken=%3$s&meId=%4$s",
								Uri.encode(user.getUserId()), Uri.encode(user.getName()),
								Uri.encode(com.torderio.android.utility.Util.getApiKey(context)),
								Uri.encode(TordeRioPreferences.getInstance().init(context).getUserId()));
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(userUri));
				startActivity(intent);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			com.torderio.android.utility.Util.goToTordeRioWeb(context);
		}
	}

	@Override
	public void onLoadMore() {
		// A page shorter than PAGE_SIZE is taken as the last one, so no further request is sent.
		if (count == PAGE_SIZE) {
			ws.getGamePlayers(TAG, PAGE_SIZE, cursor,
					getPlayersListener, getPlayersErrorListener);
		}
	}
}
