/*
 * Builds a paged clan list in code: a centered spinner shows until the first reply, and then a
 * count title and the list take its place. onViewCreated asks ws for PAGE_SIZE clans from the
 * inherited cursor. Each successful reply appends its clans to arrClan, which the adapter shares,
 * and stores the reply's count and next cursor. onLoadMore repeats the request only while the last
 * reply came back full. A failed request or an empty result puts a message view in the list's
 * empty slot, so the message shows only while the adapter has no rows.
 */
package com.torderio.home;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torderio.android.entity.Clan;
import com.torderio.android.interfaces.OnLoadMoreListener;
import com.torderio.android.utility.DeviceUtil;
import com.torderio.android.utility.JSONUtil;
import com.torderio.android.utility.ResourceUtil;
import com.torderio.android.utility.TordeRioLog;
import com.torderio.android.utility.Util;
import com.torderio.home.adapter.HomeClansAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the game's clans in pages of PAGE_SIZE, like HomePlayerFragment lists its players. A row
 * opens the clan in the TordeRio app, or the TordeRio web page when the app is not installed.
 */
public class HomeClanFragment extends BaseHomeFragment implements AdapterView.OnItemClickListener,
	OnLoadMoreListener.LoadMoreListener {
	private static final String TAG = HomeClanFragment.class.getSimpleName();
	/**
	 * Sets both the page size asked of the server and the count that onLoadMore needs before it
	 * asks for another page.
	 */
	private static final int PAGE_SIZE = 10;
	private TextView txtTitle;
	private ListView lv;
	private ProgressBar loading;
	/**
	 * The adapter gets this same list, and replies only append to it, so pages build up in order
	 * and adapter.notifyDataSetChanged is enough to show them.
	 */
	private ArrayList<Clan> arrClan = new ArrayList<Clan>();
	private HomeClansAdapter adapter;

	public static HomeClanFragment newInstance() {
		return new HomeClanFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout root = new RelativeLayout(context);
		root.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		loading = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		loading.setIndeterminate(true);
		int sizeLoading = DeviceUtil.convertDpToPixel(context, 24);
		RelativeLayout.LayoutParams lpLoading = new RelativeLayout.LayoutParams(sizeLoading, sizeLoading);
		lpLoading.addRule(RelativeLayout.CENTER_IN_PARENT);
		loading.setLayoutParams(lpLoading);

		txtTitle = new TextView(context);
		// The title needs an id so that the list can be placed BELOW it.
		ResourceUtil.setViewId(txtTitle);
		txtTitle.setTextSize(14);
		txtTitle.setTextColor(Color.parseColor("#c7c7cc"));
		txtTitle.setGravity(Gravity.CENTER_VERTICAL);
		// INVISIBLE rather than GONE keeps the title's 36dp row in the layout while the spinner
		// shows, so showList only changes visibility.
		txtTitle.setVisibility(View.INVISIBLE);
		txtTitle.setPadding(DeviceUtil.convertDpToPixel(context, 8), 0, 0, 0);
		txtTitle.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtil.convertDpToPixel(context, 36)));

		lv = new ListView(context);
		lv.setDivider(null);
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams lpLv = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lpLv.addRule(RelativeLayout.BELOW, txtTitle.getId());
		lv.setLayoutParams(lpLv);
		adapter = new HomeClansAdapter(context, arrClan);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setOnScrollListener(new OnLoadMoreListener(this));

		root.addView(loading);
		root.addView(txtTitle);
		root.addView(lv);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The first page; later pages go through onLoadMore with the cursor that the previous
		// reply stored.
		ws.getGameClans(TAG, PAGE_SIZE, cursor, getClansListener, getClansErrorListener);
	}

	private Response.Listener<JSONObject> getClansListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			TordeRioLog.i(context, "Get clans request success");
			TordeRioLog.d(response.toString());
			// Runs for a refusal as well as a success, so the spinner never stays up once a reply
			// is in.
			showList();
			// As for the players, a refusal leaves the list as it was.
			if (JSONUtil.getBoolean(response, "status", false) && JSONUtil.getInt(response, "errorCode", 0) == 0) {
				JSONObject jsoData = JSONUtil.getJSONObject(response, "data");
				// A reply without count gives 0, which then stops onLoadMore from asking for more.
				count = JSONUtil.getInt(jsoData, "count", 0);
				cursor = JSONUtil.getString(jsoData, "cursor", "");
				JSONArray jsaClan = JSONUtil.getJSONArray(jsoData, "clans");
				for (int i = 0; i < jsaClan.length(); i++) {
					JSONObject jsoClan = JSONUtil.getJSONObject(jsaClan, i);
					Clan item = new Clan();
					item.setClanId(JSONUtil.getString(jsoClan, "clanId", ""));
					item.setName(JSONUtil.getString(jsoClan, "name", ""));
					item.setImage(JSONUtil.getString(jsoClan, "image", ""));
					item.setLevel(JSONUtil.getInt(jsoClan, "level", 0));
					item.setTotalMember(JSONUtil.getInt(jsoClan, "totalMember", 0));
					// A clan without memberStatus is treated as "guest".
					item.setMemberStatus(JSONUtil.getString(jsoClan, "memberStatus", "guest"));
					arrClan.add(item);
				}

				// Checks the whole accumulated list, so an empty later page leaves earlier rows on
				// screen and shows no notice.
				if (arrClan.isEmpty()) {
					showNotice("no_clan");
				} else {
					// e.g. "4 clans"
					txtTitle.setText(JSONUtil.getString(jsoData, "total", "0") + " " + daoManager.getStringByKey("clans", language));
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	private Response.ErrorListener getClansErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			TordeRioLog.i(context, "Get clans request error");
			TordeRioLog.d("Request error: " + error.getMessage());
			// The list is revealed even on error; its empty view then carries the error text while
			// no rows exist.
			showList();
			showNotice("request_error");
		}
	};

	private void showList() {
		loading.setVisibility(View.GONE);
		txtTitle.setVisibility(View.VISIBLE);
		lv.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the text of the key in place of the empty list.
	 */
	private void showNotice(String key) {
		TextView txtEmpty = new TextView(context);
		txtEmpty.setText(daoManager.getStringByKey(key, language));
		txtEmpty.setTextColor(Color.parseColor("#8e8e93"));
		txtEmpty.setGravity(Gravity.CENTER);
		((ViewGroup) lv.getParent()).addView(txtEmpty, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		lv.setEmptyView(txtEmpty);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Opens the clan through a deep link only when the package is installed; otherwise falls
		// through to the web page.
		if (Util.checkAppInstalled(context, "com.appota.torderio")) {
			Clan clan = adapter.getItem(position);
			try {
				// Each value is passed through Uri.encode so a name such as "A&B" becomes "A%26B"
				// and cannot break the query into extra parameters.
				String clanUri = String.format("torderio://clan?clanId=%1$s&clanName=%2$s&apiKey=%3$s", Uri.encode(clan.getClanId()),
						Uri.encode(clan.getName()), Uri.encode(Util.getApiKey(context)));
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clanUri)));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			Util.goToTordeRioWeb(context);
		}
	}

	@Override
	public void onLoadMore() {
		// Only a full page can have a next one.
		if (count == PAGE_SIZE) {
			// For example, a reply of 7 clans sets count to 7, so further scrolling sends no
			// request; a reply of exactly 10 allows one more.
			ws.getGameClans(TAG, PAGE_SIZE, cursor, getClansListener, getClansErrorListener);
		}
	}
}
